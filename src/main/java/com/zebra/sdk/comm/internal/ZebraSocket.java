/*
 * The link operations that connection code needs from any transport; the implementations differ
 * mainly in what setReadTimeout does.
 */
package com.zebra.sdk.comm.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte link to a printer.
 */
public interface ZebraSocket {
  void connect() throws IOException;

  void close() throws IOException;

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  void setReadTimeout(int readTimeout) throws IOException;
}
