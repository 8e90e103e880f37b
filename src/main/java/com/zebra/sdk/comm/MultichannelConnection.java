package com.zebra.sdk.comm;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>A connection made of two channels: a printing channel and a status channel.</p>
 * <p>Most operations are performed on the printing channel.</p>
 */
public abstract class MultichannelConnection implements ConnectionWithWriteLogging {
  /**
   * Underlying connection object for printing both by the client and the SDK.
   */
  protected ConnectionWithWriteLogging raw;
  /**
   * Underlying connection object for setting and status of the printer by the client and the SDK.
   */
  protected StatusConnectionWithWriteLogging settings;

  /**
   * Constructs a MultichannelConnection.
   */
  protected MultichannelConnection() {
    super();
  }  
  
  /**
   * Throws a connection exception if the printing channel is not open and the status channel is open.
   * This prevents someone from attempting to print or illegally query the status channel while the printing channel is closed.
   * 
   * @throws ConnectionException If the printing channel is not open and the status channel is open.
   */
  private void throwIfOnlyStatusOpen() throws ConnectionException {
    // Only the "status open, printing closed" case is rejected. With both channels closed, the
    // call still goes on to the printing channel.
    if ( !raw.isConnected() && settings.isConnected() ) {
      throw new ConnectionException("Operation cannot be performed with only the status channel open");
    }
  }
  
  @Override
  public void addWriteLogStream(OutputStream outputStream) {
    // Writes on either channel are logged to the same stream.
    raw.addWriteLogStream(outputStream);
    settings.addWriteLogStream(outputStream);
  }
  
  @Override
  public int bytesAvailable() {
    // Reads, waits and their timeout getters use only the printing channel. The status channel is
    // reached through getStatusChannel.
    return raw.bytesAvailable();
  }
  
  @Override
  public void close() throws ConnectionException {
    raw.close();
    settings.close();
  }

  /**
   * <p>Closes the printing channel.</p>
   */
  public void closePrintingChannel() throws ConnectionException {
    raw.close();
  }
  
  /**
   * <p>Closes the status channel.</p>
   */
  public void closeStatusChannel() throws ConnectionException {
    settings.close();
  }
  
  @Override
  public ConnectionReestablisher getConnectionReestablisher(long maxTimeInMillis) throws ConnectionException {
    // The reestablisher comes from the printing channel alone.
    return raw.getConnectionReestablisher(maxTimeInMillis);
  }
  
  @Override
  public int getMaxTimeoutForRead() {
    return raw.getMaxTimeoutForRead();
  }
  
  /**
   * <p>Sending to {@link Connection#write(byte[])}, {@link Connection#write(byte[], int, int)} or {@link Connection#read} will
   * deal with the primary printing channel, whether or not that channel is open.</p>
   *
   * @return printing channel.
   */
  public Connection getPrintingChannel() {
    return raw;
  }
  
  /**
   * <p>Returns the connection used for the status channel.</p>
   *
   * @return the status channel
   */
  public StatusConnection getStatusChannel() {
    return settings;
  }
  
  @Override
  public int getTimeToWaitForMoreData() { 
    return raw.getTimeToWaitForMoreData();
  }
  
  @Override
  public boolean isConnected() {
    // True when either channel is open. This does not mean printing is possible; writes still fail
    // when only status is open.
    return (raw.isConnected() || settings.isConnected());
  }
  
  /**
   * <p>Opens the printing channel and then the status channel.</p>
   * 
   * @throws ConnectionException If neither the printing channel nor the status channel could be opened.
   */
  @Override
  public void open() throws ConnectionException {
    // Succeeds if at least one channel opened. Both exceptions are discarded, so callers must
    // check each channel's isConnected to learn which one failed.
    boolean opened = false;
    try {
      openPrintingChannel();
      opened = true;
    } catch (ConnectionException e) { }
    try {
      openStatusChannel();
      opened = true;
    } catch (ConnectionException e) { }
    if ( !opened ) {
      throw new ConnectionException("Could not open connection");
    }
  }

  /**
   * <p>Opens the printing channel.</p>
   *
   * @throws ConnectionException If the printing channel could not be opened.
   */
  public void openPrintingChannel() throws ConnectionException {
    raw.open();
  }
  
  /**
   * <p>Opens the status channel.</p>
   *
   * @throws ConnectionException If the status channel could not be opened.
   */
  public void openStatusChannel() throws ConnectionException {
    settings.open();
  }
  
  @Override
  public void read(OutputStream outputStream) {
    raw.read(outputStream);
  }
  
  @Override
  public byte[] read() throws ConnectionException {
    return raw.read();
  }
  
  @Override
  public int readChar() {
    return raw.readChar();
  }
  
  @Override
  public void sendAndWaitForResponse(OutputStream outputStream, InputStream inputStream, int maxTimeoutForRead,
      int timeToWaitForMoreData, String responseIdentifier) throws ConnectionException {
    throwIfOnlyStatusOpen();
    raw.sendAndWaitForResponse(outputStream, inputStream, maxTimeoutForRead, timeToWaitForMoreData, responseIdentifier);
  }
  
  @Override
  public byte[] sendAndWaitForResponse(byte[] data, int timeout, int timeToWaitForMoreData, String responseIdentifier)
      throws ConnectionException {
    throwIfOnlyStatusOpen();
    return raw.sendAndWaitForResponse(data, timeout, timeToWaitForMoreData, responseIdentifier);
  }
  
  @Override
  public void sendAndWaitForValidResponse(OutputStream outputStream, InputStream inputStream, int maxTimeoutForRead,
      int timeToWaitForMoreData, ResponseValidator responseValidator) throws ConnectionException {
    throwIfOnlyStatusOpen();
    raw.sendAndWaitForValidResponse(outputStream, inputStream, maxTimeoutForRead, timeToWaitForMoreData, responseValidator);
  }
  
  @Override
  public byte[] sendAndWaitForValidResponse(byte[] data, int timeout, int timeToWaitForMoreData,
      ResponseValidator responseValidator) throws ConnectionException {
    throwIfOnlyStatusOpen();
    return raw.sendAndWaitForValidResponse(data, timeout, timeToWaitForMoreData, responseValidator);
  }
  
  @Override
  public void setMaxTimeoutForRead(int maxTimeoutForRead) {
    // Setters apply to both channels, but getMaxTimeoutForRead and getTimeToWaitForMoreData report
    // only the printing channel's value.
    raw.setMaxTimeoutForRead(maxTimeoutForRead);
    settings.setMaxTimeoutForRead(maxTimeoutForRead);
  }
  
  @Override
  public void setTimeToWaitForMoreData(int timeToWaitForMoreData) {
    raw.setTimeToWaitForMoreData(timeToWaitForMoreData);
    settings.setTimeToWaitForMoreData(timeToWaitForMoreData);
  }
  
  @Override
  public void waitForData(int timeoutInMilliseconds) {
    raw.waitForData(timeoutInMilliseconds);
  }
  
  @Override
  public void write(InputStream inputStream) throws ConnectionException {
    throwIfOnlyStatusOpen();
    raw.write(inputStream);
  }
  
  @Override
  public void write(byte[] data) throws ConnectionException {
    throwIfOnlyStatusOpen();
    raw.write(data);
  }
  
  @Override
  public void write(byte[] data, int offset, int length) throws ConnectionException {
    throwIfOnlyStatusOpen();
    raw.write(data, offset, length);
  }
}
