/*
 * Pushes bytes to a USB bulk OUT endpoint, looping until a whole write is sent and turning a
 * failed transfer into an IOException.
 */
package com.zebra.sdk.comm;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a USB device's bulk OUT endpoint.
 */
class UsbOutputStream extends OutputStream {
  /** How long one transfer may take, in ms. */
  private static final int WRITE_TIMEOUT = 5000;

  private final UsbDeviceConnection connection;
  private final UsbEndpoint endpoint;

  UsbOutputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
    this.connection = connection;
    this.endpoint = endpoint;
  }

  @Override
  public void write(int b) throws IOException {
    write(new byte[] {(byte) b}, 0, 1);
  }

  /** A transfer may take only part of the data; the rest goes in further transfers. */
  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    while (length > 0) {
      int sent = connection.bulkTransfer(endpoint, data, offset, length, WRITE_TIMEOUT);
      // A negative count means failure or timeout; 0 is treated the same so the loop cannot spin
      // forever on a transfer that moves nothing.
      if (sent <= 0) {
        throw new IOException("USB write failed");
      }
      // For length 100 and a first transfer of 64, the next transfer starts at offset+64 with 36
      // left.
      offset += sent;
      length -= sent;
    }
  }
}
