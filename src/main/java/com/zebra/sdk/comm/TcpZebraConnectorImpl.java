/*
 * Opens a TCP socket to the address and port fixed at construction, reporting connection failures
 * as a ConnectionException.
 */
package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraNetworkSocket;
import com.zebra.sdk.comm.internal.ZebraSocket;

import java.io.IOException;

class TcpZebraConnectorImpl implements ZebraConnector {

  private String address;
  private int port;

  public TcpZebraConnectorImpl(String address, int port) {
    this.address = address;
    this.port = port;
  }

  String getAddress() {
    return address;
  }

  int getPort() {
    return port;
  }

  @Override
  public ZebraSocket open() {
    try {
      ZebraSocket socket = new ZebraNetworkSocket(address, port);
      socket.connect();
      return socket;
    } catch (IOException e) {
      // The IOException message becomes a ConnectionException that escapes open() without being
      // declared; the throw keyword only satisfies the compiler, since sneakyThrow never returns.
      throw sneakyThrow(new ConnectionException(e.getMessage()));
    }
  }

  // Throws a checked exception without declaring it in the method signature.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so any Throwable passes through unchanged.
    throw (T) thrown;
  }
}
