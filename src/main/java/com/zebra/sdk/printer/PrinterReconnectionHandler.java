/*
 * Callback that reestablishers call with the new printer and its firmware version.
 */
package com.zebra.sdk.printer;

/**
 * Told when a printer that went away is reachable again.
 */
public interface PrinterReconnectionHandler {
  void printerOnline(ZebraPrinterLinkOs printer, String firmwareVersion);
}
