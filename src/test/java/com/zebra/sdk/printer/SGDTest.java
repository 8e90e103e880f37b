/*
 * Starts a PrinterStandIn whose settings set device.friendly_name to Dock 7. Checks that SGD.GET
 * over TCP returns that value, and "?" for a setting the printer does not hold.
 */
package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;

import com.zebra.sdk.comm.TcpConnection;

import java.util.Properties;

import org.junit.Test;

import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

public class SGDTest {
  @Test
  public void readsSettingOverTcp() throws Exception {
    Properties settings = new Properties();
    settings.setProperty("device.friendly_name", "Dock 7");
    try (PrinterStandIn printer = new PrinterStandIn(new PrinterLogic(settings), 0, 0)) {
      TcpConnection connection = new TcpConnection("127.0.0.1", printer.printingPort());
      connection.open();
      assertEquals("Dock 7", SGD.GET("device.friendly_name", connection));
      assertEquals("?", SGD.GET("no.such.setting", connection));
      connection.close();
    }
  }
}
