package com.zebra.sdk.printer;

/**
 * A printer running Link-OS.
 */
public interface ZebraPrinterLinkOs extends ZebraPrinter {
}
