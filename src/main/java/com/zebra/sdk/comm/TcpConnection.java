/*
 * Raw TCP printer connection: the constructor gives AbstractConnection a TcpZebraConnectorImpl for
 * the host and port, and the address, port and names are read back from that connector.
 * Reconnection polls with fresh connections until the printer answers an SGD query.
 */
package com.zebra.sdk.comm;

import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.concurrent.TimeoutException;

/**
 * A connection to a network printer's raw TCP port.
 */
public class TcpConnection extends AbstractConnection {
  public static final int DEFAULT_ZPL_TCP_PORT = 9100;

  public TcpConnection(String address, int port) {
    this(address, port, 5000, 500);
  }

  public TcpConnection(String address, int port, int maxTimeoutForRead, int timeToWaitForMoreData) {
    this.zebraConnector = new TcpZebraConnectorImpl(address, port);
    this.maxTimeoutForRead = maxTimeoutForRead;
    this.timeToWaitForMoreData = timeToWaitForMoreData;
  }

  public String getAddress() {
    // The cast holds because both constructors install a TcpZebraConnectorImpl.
    return ((TcpZebraConnectorImpl) zebraConnector).getAddress();
  }

  public String getPortNumber() {
    return Integer.toString(((TcpZebraConnectorImpl) zebraConnector).getPort());
  }

  @Override
  public String getManufacturer() {
    return "";
  }

  /**
   * Retries every second, for up to thresholdTime ms, to open a new connection to the same address
   * on which the printer answers SGD; then hands the handler a Link-OS printer over it.
   */
  @Override
  public ConnectionReestablisher getConnectionReestablisher(long thresholdTime) {
    return handler -> {
      long end = System.currentTimeMillis() + thresholdTime;
      // The deadline is checked only before each try, so the last attempt may run past it; a
      // thresholdTime of 0 or less throws at once.
      while (System.currentTimeMillis() < end) {
        TcpConnection again = new TcpConnection(getAddress(), Integer.parseInt(getPortNumber()),
            maxTimeoutForRead, timeToWaitForMoreData);
        try {
          again.open();
          String firmware = SGD.GET("appl.name", again);
          // A connection that opens but answers appl.name with an empty string counts as not back
          // yet.
          if (!firmware.isEmpty()) {
            // The open connection is handed to the handler and is not closed here.
            handler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(again)), firmware);
            return;
          }
        } catch (ConnectionException e) {
          // not back yet
        }
        // Also reached after a failed open; close then does nothing, because no socket was stored.
        // A ZebraPrinterLanguageUnknownException is not caught and ends the loop.
        again.close();
        Sleeper.sleep(1000);
      }
      throw new TimeoutException("The printer did not come back within " + thresholdTime + " ms");
    };
  }

  @Override
  public String getSimpleConnectionName() {
    return getAddress() + ":" + getPortNumber();
  }

  @Override
  public String toString() {
    return "TCP:" + getSimpleConnectionName();
  }
}
