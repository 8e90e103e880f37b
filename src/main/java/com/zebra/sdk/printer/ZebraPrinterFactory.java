/*
 * Builds printer objects by querying SGD settings over a connection that can already answer.
 * getInstance picks the language from device.languages; createLinkOsPrinter then checks
 * appl.link_os_version and wraps the printer as ZebraPrinterImpl.LinkOs; getLinkOsPrinter chains
 * the two and turns an unknown language into null.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.Locale;

/**
 * Makes printer objects over an open connection, asking the printer what it is.
 */
public class ZebraPrinterFactory {
  private ZebraPrinterFactory() {
  }

  /** The language comes from the printer's device.languages setting. */
  public static ZebraPrinter getInstance(Connection connection)
      throws ConnectionException, ZebraPrinterLanguageUnknownException {
    // Lower-casing under Locale.US keeps the contains checks below independent of the device's
    // default locale.
    String languages = SGD.GET("device.languages", connection).toLowerCase(Locale.US);
    PrinterLanguage language;
    // Order decides mixed replies: "zpl,line_print" gives ZPL, and because line_print is checked
    // before cpcl, "line_print,cpcl" gives LINE_PRINT.
    if (languages.contains("zpl")) {
      language = PrinterLanguage.ZPL;
    } else if (languages.contains("line_print")) {
      language = PrinterLanguage.LINE_PRINT;
    } else if (languages.contains("cpcl")) {
      language = PrinterLanguage.CPCL;
    } else {
      throw new ZebraPrinterLanguageUnknownException("Unknown printer language \"" + languages + "\"");
    }
    return new ZebraPrinterImpl(connection, language);
  }

  /** The printer as a Link-OS printer, or null if it reports no Link-OS version. */
  public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) throws ConnectionException {
    if (printer instanceof ZebraPrinterLinkOs) {
      return (ZebraPrinterLinkOs) printer;
    }
    // Any printer here that is neither LinkOs nor a ZebraPrinterImpl throws ClassCastException;
    // getInstance only makes ZebraPrinterImpl objects.
    ZebraPrinterImpl impl = (ZebraPrinterImpl) printer;
    String version = SGD.GET("appl.link_os_version", impl.connection);
    // The version must be dotted digits: "4.3" qualifies, while "" (no reply) or "?" gives null.
    return version.matches("\\d+(\\.\\d+)*") ? new ZebraPrinterImpl.LinkOs(impl) : null;
  }

  /** A Link-OS printer over the connection, or null for a printer that is not Link-OS or of unknown language. */
  public static ZebraPrinterLinkOs getLinkOsPrinter(Connection connection) throws ConnectionException {
    // A ConnectionException from either step still reaches the caller; only the unknown-language
    // case becomes null.
    try {
      return createLinkOsPrinter(getInstance(connection));
    } catch (ZebraPrinterLanguageUnknownException e) {
      return null;
    }
  }
}
