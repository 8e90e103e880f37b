/*
 * Adapts a java.net.Socket to ZebraSocket: the address is kept until connect(), which opens the
 * TCP link with a 5000 ms connect timeout, and the read timeout becomes the socket's SO_TIMEOUT.
 */
package com.zebra.sdk.comm.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP socket to a printer.
 */
public class ZebraNetworkSocket implements ZebraSocket {
  private static final int CONNECT_TIMEOUT = 5000;
  private final String address;
  private final int port;
  /**
   * Created unconnected and never replaced; a closed java.net.Socket cannot connect again, so each
   * new link needs a new ZebraNetworkSocket.
   */
  private final Socket socket = new Socket();

  public ZebraNetworkSocket(String address, int port) {
    this.address = address;
    this.port = port;
  }

  @Override
  public void connect() throws IOException {
    socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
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

  @Override
  public void setReadTimeout(int readTimeout) throws IOException {
    // 0 means reads wait forever; otherwise a read that times out throws SocketTimeoutException.
    socket.setSoTimeout(readTimeout);
  }
}
