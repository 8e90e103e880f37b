/*
 * Shared socket logic for printer connections: subclasses set zebraConnector and the timeouts, and
 * open asks the connector for a ZebraSocket, which it keeps in commLink. Every read and write goes
 * through that socket's streams; a null commLink means closed. Writes are split into flushed
 * chunks that are also copied to an optional log. Reads poll bytesAvailable every 10 ms instead of
 * blocking. The send methods write first and then collect the reply through readResponse.
 */
package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraSocket;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the socket connections: the connector opens the socket; writes go out in pieces of at
 * most maxDataToWrite; reads wait up to maxTimeoutForRead for the first byte and
 * timeToWaitForMoreData for each further one.
 */
public abstract class AbstractConnection implements ConnectionI, ConnectionWithWriteLogging {
  /** Poll step while waiting for data, in ms. */
  private static final int POLL_INTERVAL = 10;

  /**
   * Set by subclass constructors; open uses it directly.
   */
  protected ZebraConnector zebraConnector;
  /** The open socket; null while closed. */
  protected ZebraSocket commLink;
  protected int maxTimeoutForRead = 5000;
  protected int timeToWaitForMoreData = 500;
  /**
   * Largest number of bytes handed to the output stream per call; also the buffer size when
   * writing from an InputStream.
   */
  protected int maxDataToWrite = 1024;
  /**
   * Null means no write logging. Otherwise it receives each chunk after that chunk has been
   * flushed to the socket.
   */
  protected OutputStream writeLogStream;

  protected AbstractConnection() {
  }

  @Override
  public void open() throws ConnectionException {
    // Calling open on an open connection keeps the existing socket rather than opening a second
    // one.
    if (commLink == null) {
      commLink = zebraConnector.open();
    }
  }

  @Override
  public void close() throws ConnectionException {
    // The field is cleared before the socket is closed, so the connection counts as closed even if
    // link.close throws.
    ZebraSocket link = commLink;
    commLink = null;
    if (link != null) {
      try {
        link.close();
      } catch (IOException e) {
        throw new ConnectionException(e.getMessage(), e);
      }
    }
  }

  @Override
  public boolean isConnected() {
    return commLink != null;
  }

  @Override
  public void write(byte[] data) throws ConnectionException {
    write(data, 0, data.length);
  }

  @Override
  public void write(byte[] data, int offset, int length) throws ConnectionException {
    // The stream is fetched first, so a closed connection throws even when length is 0.
    OutputStream out = outputStream();
    try {
      // With offset 0, length 2500 and maxDataToWrite 1024, the chunks are 1024, 1024 and 452
      // bytes, each flushed before the next.
      for (int at = offset; at < offset + length; at += maxDataToWrite) {
        int count = Math.min(maxDataToWrite, offset + length - at);
        out.write(data, at, count);
        out.flush();
        if (writeLogStream != null) {
          writeLogStream.write(data, at, count);
        }
      }
    } catch (IOException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  @Override
  public void write(InputStream dataSource) throws ConnectionException {
    byte[] buffer = new byte[maxDataToWrite];
    try {
      // Reading stops when the source returns -1 at its end, or 0.
      for (int count; (count = dataSource.read(buffer)) > 0; ) {
        write(buffer, 0, count);
      }
    } catch (IOException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  @Override
  public byte[] read() throws ConnectionException {
    return readResponse(maxTimeoutForRead, timeToWaitForMoreData, null);
  }

  @Override
  public void read(OutputStream destinationStream) {
    try {
      destinationStream.write(read());
    } catch (ConnectionException | IOException e) {
      // nothing read: the stream stays as it was
    }
  }

  /** Reads up to maxRead of the bytes that have arrived, without waiting. */
  @Override
  public byte[] read(int maxRead) throws ConnectionException {
    // A closed connection reports 0 available, so an empty array comes back without the stream
    // being touched; a negative maxRead also gives an empty array.
    int count = Math.min(maxRead, bytesAvailable());
    byte[] data = new byte[Math.max(count, 0)];
    try {
      int got = count > 0 ? inputStream().read(data) : 0;
      // If fewer bytes arrive than were available, for example 30 of 40, the array is trimmed to
      // 30; a result of -1 gives an empty array.
      return got == data.length ? data : Arrays.copyOf(data, Math.max(got, 0));
    } catch (IOException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  /** As read(maxRead), but gives an empty array instead of failing, and nothing once the link died. */
  @Override
  public byte[] read(int maxRead, boolean connectionDied) {
    try {
      return connectionDied ? new byte[0] : read(maxRead);
    } catch (ConnectionException e) {
      return new byte[0];
    }
  }

  @Override
  public int readChar() {
    waitForData(maxTimeoutForRead);
    byte[] data = read(1, false);
    // Masking with 0xFF turns a 0xFF byte into 255, so -1 only ever means that no byte arrived.
    return data.length > 0 ? data[0] & 0xFF : -1;
  }

  @Override
  public int bytesAvailable() {
    try {
      // A closed link or a stream error counts as no data. waitForData keeps polling on that, and
      // readResponse takes it as the end of the reply.
      return commLink == null ? 0 : commLink.getInputStream().available();
    } catch (IOException e) {
      return 0;
    }
  }

  @Override
  public void waitForData(int maxTimeout) {
    long end = System.currentTimeMillis() + maxTimeout;
    // Returns as soon as one byte is available or the deadline passes, without saying which; a
    // timeout of 0 or less returns after a single check.
    while (bytesAvailable() == 0 && System.currentTimeMillis() < end) {
      Sleeper.sleep(POLL_INTERVAL);
    }
  }

  @Override
  public byte[] sendAndWaitForResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData,
      String responseIdentifier) throws ConnectionException {
    write(data);
    return readResponse(maxTimeoutForRead, timeToWaitForMoreData, containing(responseIdentifier));
  }

  @Override
  public void sendAndWaitForResponse(OutputStream responseData, InputStream dataSource, int maxTimeoutForRead,
      int timeToWaitForMoreData, String responseIdentifier) throws ConnectionException {
    sendAndWaitForValidResponse(responseData, dataSource, maxTimeoutForRead, timeToWaitForMoreData,
        containing(responseIdentifier));
  }

  @Override
  public byte[] sendAndWaitForValidResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData,
      ResponseValidator responseValidator) throws ConnectionException {
    write(data);
    return readResponse(maxTimeoutForRead, timeToWaitForMoreData, responseValidator);
  }

  @Override
  public void sendAndWaitForValidResponse(OutputStream responseData, InputStream dataSource, int maxTimeoutForRead,
      int timeToWaitForMoreData, ResponseValidator responseValidator) throws ConnectionException {
    write(dataSource);
    try {
      responseData.write(readResponse(maxTimeoutForRead, timeToWaitForMoreData, responseValidator));
    } catch (IOException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  private static ResponseValidator containing(String responseIdentifier) {
    // A null identifier gives no validator, so the reply is read until silence. Otherwise the
    // bytes read so far are decoded with the default charset and searched for the identifier.
    return responseIdentifier == null ? null : data -> new String(data).contains(responseIdentifier);
  }

  /** Waits up to maxTimeout for a first byte, then reads until the validator (if any) accepts or no byte comes within moreDataWait. */
  private byte[] readResponse(int maxTimeout, int moreDataWait, ResponseValidator validator) throws ConnectionException {
    // A closed connection throws here rather than returning an empty reply.
    checkOpen();
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    waitForData(maxTimeout);
    // With 5000 and 500: the first byte arrives at 1200 ms, data keeps coming, and the loop ends
    // 500 ms after the last byte. If nothing arrives by 5000 ms, the result is empty.
    while (bytesAvailable() > 0) {
      byte[] data = read(bytesAvailable());
      response.write(data, 0, data.length);
      // The validator sees the whole reply collected so far, not just the latest piece.
      if (validator != null && validator.isResponseComplete(response.toByteArray())) {
        break;
      }
      waitForData(moreDataWait);
    }
    return response.toByteArray();
  }

  private InputStream inputStream() throws ConnectionException {
    try {
      return checkOpen().getInputStream();
    } catch (IOException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  private OutputStream outputStream() throws ConnectionException {
    try {
      return checkOpen().getOutputStream();
    } catch (IOException e) {
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  private ZebraSocket checkOpen() throws ConnectionException {
    // The field is read once, so the socket that was checked is the same one returned.
    ZebraSocket link = commLink;
    if (link == null) {
      throw new ConnectionException("The connection is not open");
    }
    return link;
  }

  @Override
  public void addWriteLogStream(OutputStream logStream) {
    writeLogStream = logStream;
  }

  @Override
  public void setMaxDataToWrite(int maxDataToWrite) {
    this.maxDataToWrite = maxDataToWrite;
  }

  @Override
  public int getMaxDataToWrite() {
    return maxDataToWrite;
  }

  @Override
  public void setReadTimeout(int msTimeout) {
    try {
      // On a closed connection the call does nothing, and the value is not kept for a later open.
      checkOpen().setReadTimeout(msTimeout);
    } catch (ConnectionException | IOException e) {
      // a closed link has no timeout to set
    }
  }

  @Override
  public int getMaxTimeoutForRead() {
    return maxTimeoutForRead;
  }

  @Override
  public void setMaxTimeoutForRead(int maxTimeoutForRead) {
    this.maxTimeoutForRead = maxTimeoutForRead;
  }

  @Override
  public int getTimeToWaitForMoreData() {
    return timeToWaitForMoreData;
  }

  @Override
  public void setTimeToWaitForMoreData(int timeToWaitForMoreData) {
    this.timeToWaitForMoreData = timeToWaitForMoreData;
  }
}
