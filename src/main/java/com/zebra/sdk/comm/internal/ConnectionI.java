package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Defines the set of behaviors that each connection supports, in addition
 * to other behaviors described in the {@link Connection} interface.
 * 
 * Connection implementers must implement {@link Connection} and {@link ConnectionI}.
 * @see Connection
 */
public interface ConnectionI extends Connection {
	/**
	 * Reads the data at the connection at the moment.
	 * @param maxRead The maximum amount that should be read, even if more is available.
	 * @return The read data.
	 * @throws ConnectionException Thrown if communication cannot be established.
	 */
	byte[] read(int maxRead) throws ConnectionException;
	
	/**
	 * Reads the data at the connection at the moment.
	 * @param maxRead The maximum amount that should be read, even if more is available
	 * @param connectionDied Connection state flag.
	 * @return The read data.
	 */
	byte[] read(int maxRead, boolean connectionDied);
	
	/**
	 * @return A Connection's manufacturer
	 */
	String getManufacturer(); 
	
	/**
	 * Explicitly sets the max data to write. Note that this will be exceeded
	 * if the developer tries to write a message that is too large to send at once.
	 * In that case, the amount of data set here will be ignored.
	 * 
	 * @param maxDataToWrite The maximum amount of data to be sent at any one time.
	 */
	void setMaxDataToWrite(int maxDataToWrite);
	
	/**
	 * @return The maximum data to write
	 */
	int getMaxDataToWrite();
	
	/**
	 * Sets how long a read should wait before timing out.
	 * @param msTimeout The timeout in milliseconds, 0 for no timeout.
	 */
	void setReadTimeout(int msTimeout);
}
