/*
 * Checks ZebraPrinterFactory against a PrinterStandIn whose PrinterLogic has one setting given by
 * the printer helper. Each test opens a TcpConnection, asks the factory for a printer and closes
 * the connection; try-with-resources then stops the server.
 */
package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.TcpConnection;

import java.util.Properties;

import org.junit.Test;

import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

public class ZebraPrinterFactoryTest {
  private static PrinterStandIn printer(String name, String value) throws Exception {
    Properties settings = new Properties();
    settings.setProperty(name, value);
    return new PrinterStandIn(new PrinterLogic(settings), 0, 0);
  }

  @Test
  public void statusOfPrinterWithPaperOutAndHeadOpen() throws Exception {
    // state lists conditions separated by commas. Paper out and head open must set only those two
    // flags and clear isReadyToPrint.
    try (PrinterStandIn printer = printer("state", "paper_out,head_open")) {
      TcpConnection connection = new TcpConnection("127.0.0.1", printer.printingPort());
      connection.open();
      ZebraPrinterLinkOs linkOs = ZebraPrinterFactory.getLinkOsPrinter(connection);
      PrinterStatus status = linkOs.getCurrentStatus();
      connection.close();
      assertTrue(status.isPaperOut);
      assertTrue(status.isHeadOpen);
      assertFalse(status.isPaused || status.isRibbonOut || status.isHeadTooHot);
      assertFalse(status.isReadyToPrint);
      assertEquals(PrinterLanguage.ZPL, linkOs.getPrinterControlLanguage());
    }
  }

  @Test
  public void printerWithoutLinkOsGivesNull() throws Exception {
    // When appl.link_os_version answers "?", getLinkOsPrinter must give null rather than a
    // printer.
    try (PrinterStandIn printer = printer("appl.link_os_version", "?")) {
      TcpConnection connection = new TcpConnection("127.0.0.1", printer.printingPort());
      connection.open();
      assertNull(ZebraPrinterFactory.getLinkOsPrinter(connection));
      connection.close();
    }
  }

  @Test
  public void unknownLanguageIsRefused() throws Exception {
    // getInstance must refuse a printer that reports epl as its only language.
    try (PrinterStandIn printer = printer("device.languages", "epl")) {
      TcpConnection connection = new TcpConnection("127.0.0.1", printer.printingPort());
      connection.open();
      assertThrows(ZebraPrinterLanguageUnknownException.class, () -> ZebraPrinterFactory.getInstance(connection));
      connection.close();
    }
  }
}
