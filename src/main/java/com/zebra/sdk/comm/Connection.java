/*
 * Contract implemented by AbstractConnection and its subclasses: open before any read or write,
 * close to release the link, and use the send methods to write a request and collect its reply in
 * one call. Timeouts are in milliseconds.
 */
package com.zebra.sdk.comm;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection to a printer. Reads wait up to the max timeout for the first byte and the time to
 * wait for more data for each further byte.
 */
public interface Connection {
  void open() throws ConnectionException;

  void close() throws ConnectionException;

  /**
   * In AbstractConnection this only tracks whether open succeeded and close has not been called
   * since.
   */
  boolean isConnected();

  void write(byte[] data) throws ConnectionException;

  void write(byte[] data, int offset, int length) throws ConnectionException;

  void write(InputStream dataSource) throws ConnectionException;

  byte[] read() throws ConnectionException;

  /** Like read(), into the stream; errors leave the stream unchanged. */
  void read(OutputStream destinationStream);

  /** One byte (0..255), or -1 if none came within the max timeout. */
  int readChar();

  /**
   * The number of bytes readable now without waiting; in AbstractConnection, 0 when closed.
   */
  int bytesAvailable();

  /**
   * Waits until data is available or maxTimeout ms pass, and does not report which happened.
   */
  void waitForData(int maxTimeout);

  /** Sends the data and reads until the reply contains responseIdentifier (or no more data comes). */
  byte[] sendAndWaitForResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData, String responseIdentifier)
      throws ConnectionException;

  void sendAndWaitForResponse(OutputStream responseData, InputStream dataSource, int maxTimeoutForRead,
      int timeToWaitForMoreData, String responseIdentifier) throws ConnectionException;

  /** Sends the data and reads until the validator accepts the reply (or no more data comes). */
  byte[] sendAndWaitForValidResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData,
      ResponseValidator responseValidator) throws ConnectionException;

  void sendAndWaitForValidResponse(OutputStream responseData, InputStream dataSource, int maxTimeoutForRead,
      int timeToWaitForMoreData, ResponseValidator responseValidator) throws ConnectionException;

  /**
   * The meaning of the argument depends on the implementation: BluetoothConnection treats it as a
   * retry interval, TcpConnection as a total deadline.
   */
  ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException;

  int getMaxTimeoutForRead();

  void setMaxTimeoutForRead(int maxTimeoutForRead);

  int getTimeToWaitForMoreData();

  void setTimeToWaitForMoreData(int timeToWaitForMoreData);

  String getSimpleConnectionName();
}
