/*
 * Minimal printer contract: read the current status and report the control language.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

/**
 * A printer reached over a connection.
 */
public interface ZebraPrinter {
  /** Asks the printer for its host status. */
  PrinterStatus getCurrentStatus() throws ConnectionException;

  PrinterLanguage getPrinterControlLanguage();
}
