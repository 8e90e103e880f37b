/*
 * The three languages ZebraPrinterFactory can pick from device.languages.
 */
package com.zebra.sdk.printer;

/**
 * The control language a printer takes.
 */
public enum PrinterLanguage {
  ZPL, CPCL, LINE_PRINT
}
