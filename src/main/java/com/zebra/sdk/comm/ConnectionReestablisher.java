/*
 * Single-method interface, so an implementation can be a lambda, as in TcpConnection.
 */
package com.zebra.sdk.comm;

import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.util.concurrent.TimeoutException;

/**
 * Opens a new connection to a printer that went away (e.g. rebooting) and hands it to the handler.
 */
public interface ConnectionReestablisher {
  /**
   * In TcpConnection this returns after the handler has received the new printer, and throws
   * TimeoutException if the printer never answers in time.
   */
  void reestablishConnection(PrinterReconnectionHandler handler)
      throws ConnectionException, ZebraPrinterLanguageUnknownException, TimeoutException;
}
