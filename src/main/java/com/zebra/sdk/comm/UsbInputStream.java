/*
 * Turns a USB bulk IN endpoint into an InputStream by pulling whole transfers into one buffer and
 * handing bytes out from its unread window. available() and read() refill only when that window is
 * empty, available() waiting just POLL_TIMEOUT and read() the read timeout, so bytes fetched by
 * available() are served by the next read instead of being lost. Both are synchronized because
 * they share the buffer and both indices.
 */
package com.zebra.sdk.comm;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a USB device's bulk IN endpoint. A bulk endpoint cannot be peeked, so available() makes a
 * short transfer into a buffer, which later reads empty first.
 */
class UsbInputStream extends InputStream {
  /** Largest bulk transfer Android allows. */
  private static final int TRANSFER_SIZE = 16384;
  /** How long available() waits for a transfer, in ms. */
  private static final int POLL_TIMEOUT = 10;

  private final UsbDeviceConnection connection;
  private final UsbEndpoint endpoint;
  private final byte[] buffer = new byte[TRANSFER_SIZE];
  /**
   * start..end is the unread part of buffer; start == end means nothing is buffered.
   */
  private int start;
  private int end;
  private int readTimeout = 5000;

  UsbInputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
    this.connection = connection;
    this.endpoint = endpoint;
  }

  /** How long a read waits for data when none is buffered, in ms. */
  void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  @Override
  public synchronized int available() {
    if (start == end) {
      fill(POLL_TIMEOUT);
    }
    return end - start;
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    // A read that timed out gives 0 bytes, which single-byte callers see as -1, the end-of-stream
    // value.
    return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
  }

  /** Gives 0 bytes when nothing came within the read timeout. */
  @Override
  public synchronized int read(byte[] data, int offset, int length) throws IOException {
    if (start == end) {
      fill(readTimeout);
    }
    // With 100 bytes buffered and length 30, this copies 30 and moves start to 30, so the next
    // call copies from there without a new transfer.
    int count = Math.min(length, end - start);
    System.arraycopy(buffer, start, data, offset, count);
    start += count;
    return count;
  }

  private void fill(int timeout) {
    // Each transfer overwrites the buffer from index 0, which is why it runs only when no unread
    // bytes remain.
    int count = connection.bulkTransfer(endpoint, buffer, 0, buffer.length, timeout);
    start = 0;
    // A failed or timed-out transfer gives a negative count; clamping to 0 leaves the buffer
    // empty, so callers get 0 instead of a negative length.
    end = Math.max(count, 0);
  }
}
