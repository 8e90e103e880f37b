package com.zebra.ds.webdriver.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface provides an abstraction for a provider specific communication channel.*
 */
public interface IOStream {

	/**
	 * Close the stream.
	 */
	void close();

	/**
	 * Get the input stream for reading.
	 * @return the {@link InputStream} to read from.
	 * @throws IOException
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * Get the output stream for writing.
	 * @return the {@link OutputStream} to write to.
	 * @throws IOException
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * Check the whether the communication channel is open.
	 * @return true if open false otherwise.
	 */
	boolean isOpen();
}
