/*
 * Connection-backed printer that keeps the language it was built with and reads status by sending
 * ~HS. LinkOs copies an existing instance's connection and language, so both objects share one
 * connection.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;

/**
 * A printer over a connection; LinkOs marks one that runs Link-OS.
 */
class ZebraPrinterImpl implements ZebraPrinter {
  /**
   * Package-private so ZebraPrinterFactory can query appl.link_os_version over it.
   */
  final Connection connection;
  private final PrinterLanguage language;

  ZebraPrinterImpl(Connection connection, PrinterLanguage language) {
    this.connection = connection;
    this.language = language;
  }

  /** Sends ~HS and waits for its three ETX-terminated lines. */
  @Override
  public PrinterStatus getCurrentStatus() throws ConnectionException {
    // The reply counts as complete once three ETX bytes have arrived; PrinterStatus throws
    // ConnectionException if fewer than two lines, or too few fields, reach it.
    byte[] reply = connection.sendAndWaitForValidResponse("~HS".getBytes(StandardCharsets.US_ASCII),
        connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), ZebraPrinterImpl::hasThreeLines);
    return new PrinterStatus(new String(reply, StandardCharsets.US_ASCII));
  }

  private static boolean hasThreeLines(byte[] data) {
    int ends = 0;
    for (byte b : data) {
      ends += b == 3 ? 1 : 0;
    }
    return ends >= 3;
  }

  @Override
  public PrinterLanguage getPrinterControlLanguage() {
    return language;
  }

  static class LinkOs extends ZebraPrinterImpl implements ZebraPrinterLinkOs {
    LinkOs(ZebraPrinterImpl printer) {
      super(printer.connection, printer.getPrinterControlLanguage());
    }
  }
}
