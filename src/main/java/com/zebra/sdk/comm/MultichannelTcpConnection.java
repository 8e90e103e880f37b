/*
 * Pairs two TCP connections to one host, a TcpConnection for printing and a TcpStatusConnection
 * for status, stored in the inherited raw and settings fields. Its names show only the host.
 */
package com.zebra.sdk.comm;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

/**
 * A network printer reached on both its raw printing port and its status port.
 */
public class MultichannelTcpConnection extends MultichannelConnection {
  private final String address;

  public MultichannelTcpConnection(String address, int printingPort, int statusPort) {
    this.address = address;
    raw = new TcpConnection(address, printingPort);
    settings = new TcpStatusConnection(address, statusPort);
  }

  /** The printing port comes from the discovery data's PORT_NUMBER, else 9100; the status port is 9200. */
  public MultichannelTcpConnection(DiscoveredPrinter printer) {
    this(printer.address, portOf(printer), TcpStatusConnection.DEFAULT_STATUS_TCP_PORT);
  }

  private static int portOf(DiscoveredPrinter printer) {
    String port = printer.getDiscoveryDataMap().get("PORT_NUMBER");
    // "6101" is used as port 6101; a missing entry or text such as "91a0" falls back to
    // DEFAULT_ZPL_TCP_PORT. Any string of up to five digits passes the check.
    return port != null && port.matches("\\d{1,5}") ? Integer.parseInt(port) : TcpConnection.DEFAULT_ZPL_TCP_PORT;
  }

  @Override
  public String getSimpleConnectionName() {
    return address;
  }

  @Override
  public String toString() {
    return "TCP_MULTI:" + address;
  }
}
