/*
 * Checked exception that ZebraPrinterFactory.getInstance throws when device.languages names none
 * of its known languages.
 */
package com.zebra.sdk.printer;

/**
 * The printer's control language could not be found out.
 */
public class ZebraPrinterLanguageUnknownException extends Exception {
  private static final long serialVersionUID = 1L;

  public ZebraPrinterLanguageUnknownException(String message) {
    super(message);
  }
}
