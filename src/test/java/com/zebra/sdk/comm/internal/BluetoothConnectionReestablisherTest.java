/*
 * Checks that the reestablisher of a BluetoothConnection, with ShadowBluetoothPrinter answering
 * for the device, calls back with a ZebraPrinterLinkOs and the firmware version read from the
 * printer.
 */
package com.zebra.sdk.comm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import printerstub.PrinterLogic;
import printerstub.ShadowBluetoothPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBluetoothPrinter.class)
public class BluetoothConnectionReestablisherTest {

  @Test
  public void reportsPrinterOnlineWithFirmwareVersion() throws Exception {
    ShadowBluetoothPrinter.printer = new PrinterLogic(new Properties());
    // One-element arrays let the lambda store its arguments, because locals it captures must be
    // effectively final.
    ZebraPrinterLinkOs[] printer = new ZebraPrinterLinkOs[1];
    String[] firmware = new String[1];
    new BluetoothConnection("AC:3F:A4:00:00:01").getConnectionReestablisher(100)
        .reestablishConnection((p, version) -> { printer[0] = p; firmware[0] = version; });
    assertNotNull(printer[0]);
    assertEquals("V84.20.18Z", firmware[0]);
  }
}
