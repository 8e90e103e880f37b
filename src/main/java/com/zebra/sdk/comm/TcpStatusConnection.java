/*
 * A TCP connection to a printer's status port, built exactly as TcpConnection is, with
 * constructors that pass every argument through and a toString of its own.
 */
package com.zebra.sdk.comm;

/**
 * A connection to a network printer's status port.
 */
public class TcpStatusConnection extends TcpConnection implements StatusConnectionWithWriteLogging {
  /**
   * The constructors never fill this in; callers pass it as the port themselves.
   */
  public static final int DEFAULT_STATUS_TCP_PORT = 9200;

  public TcpStatusConnection(String address, int port) {
    super(address, port);
  }

  public TcpStatusConnection(String address, int port, int maxTimeoutForRead, int timeToWaitForMoreData) {
    super(address, port, maxTimeoutForRead, timeToWaitForMoreData);
  }

  @Override
  public String toString() {
    return "TCP_STATUS:" + getSimpleConnectionName();
  }
}
