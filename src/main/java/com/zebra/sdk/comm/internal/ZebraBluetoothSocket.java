/*
 * Adapts an Android BluetoothSocket to ZebraSocket by passing each call straight through, except
 * setReadTimeout, which does nothing.
 */
package com.zebra.sdk.comm.internal;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Bluetooth RFCOMM socket to a printer.
 */
public class ZebraBluetoothSocket implements ZebraSocket {
  private final BluetoothSocket socket;

  public ZebraBluetoothSocket(BluetoothSocket socket) {
    this.socket = socket;
  }

  @Override
  public void connect() throws IOException {
    // Blocks until the RFCOMM link is made or throws an IOException.
    socket.connect();
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return socket.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return socket.getOutputStream();
  }

  /** RFCOMM sockets have no read timeout; the connection's reads wait by polling instead. */
  @Override
  public void setReadTimeout(int readTimeout) {
  }
}
