/*
 * Runs BluetoothConnection and MultichannelBluetoothConnection under Robolectric with
 * ShadowBluetoothPrinter in place of the remote device, so written bytes reach a PrinterLogic,
 * which also answers SGD queries. The shadow keeps that printer and its log of opened services in
 * static fields, so @Before replaces the printer and clears the log before every test.
 */
package com.zebra.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.printer.SGD;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import printerstub.PrinterLogic;
import printerstub.ShadowBluetoothPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBluetoothPrinter.class)
public class BluetoothConnectionTest {
  private static final String MAC = "AC:3F:A4:00:00:01";

  @Before
  public void printer() {
    ShadowBluetoothPrinter.printer = new PrinterLogic(new Properties());
    ShadowBluetoothPrinter.services.clear();
  }

  @Test
  public void labelReachesPrinterAndSgdIsAnswered() throws Exception {
    BluetoothConnection connection = new BluetoothConnection(MAC);
    connection.open();
    connection.write("^XA^FO20,20^FDBox 42^FS^XZ".getBytes());
    assertEquals("V84.20.18Z", SGD.GET("appl.name", connection));
    connection.close();
    assertEquals("^XA^FO20,20^FDBox 42^FS^XZ", ShadowBluetoothPrinter.printer.printed.get(0));
  }

  @Test
  public void multichannelOpensBothChannelsAndReportsName() throws Exception {
    // Shadow.extract gives the shadow behind the device for MAC. The name set on it is what the
    // connection must report as its simple name and in toString.
    ShadowBluetoothPrinter device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
    device.setName("Counter printer");
    MultichannelBluetoothConnection connection = new MultichannelBluetoothConnection(MAC);
    connection.open();
    assertEquals("STANDIN", SGD.GET("device.friendly_name", connection.getStatusChannel()));
    // Writes to the status channel must not print; the size check at the end allows only the label
    // written on the printing channel.
    connection.getStatusChannel().write("^XA^FDnot printed^XZ".getBytes());
    connection.write("^XA^FDprinted^XZ".getBytes());
    assertEquals("V84.20.18Z", SGD.GET("appl.name", connection));
    connection.close();
    assertEquals("Counter printer", connection.getSimpleConnectionName());
    assertEquals("Bluetooth_MULTI:" + MAC + ":Counter printer", connection.toString());
    // Each opened channel is logged as "secure" plus its UUID: first the serial port profile UUID,
    // then STATUS_SERVICE.
    assertEquals("secure 00001101-0000-1000-8000-00805f9b34fb", ShadowBluetoothPrinter.services.get(0));
    assertEquals("secure " + ShadowBluetoothPrinter.STATUS_SERVICE, ShadowBluetoothPrinter.services.get(1));
    assertEquals(1, ShadowBluetoothPrinter.printer.printed.size());
  }

  @Test
  public void multichannelConnectionDataForms() throws Exception {
    // Three forms must all yield the upper-case colon MAC: a BT_MULTI prefix with lower case, an
    // mB query value without separators, and a padded dash form. A TCP description must be
    // refused.
    for (String data : new String[] {"BT_MULTI:ac:3f:a4:00:00:01", "x=1&mB=ac3fa4000001&y=2", " AC-3F-A4-00-00-01 "}) {
      assertTrue(data, new MultichannelBluetoothConnection(new ConnectionInfo(data)).toString().startsWith("Bluetooth_MULTI:" + MAC));
    }
    assertThrows(NotMyConnectionDataException.class,
        () -> new MultichannelBluetoothConnection(new ConnectionInfo("TCP:10.0.0.5:9100")));
  }
}
