/*
 * Checks DefaultDeviceProvider's Bluetooth path using ShadowBluetoothPrinter, installed through
 * @Config, whose static PrinterLogic answers the link and whose services list records each service
 * request. A stream opened for a bluetooth DeviceInfo must reach the printer, be requested as
 * insecure, and be listed by getExistingBTConnections only while it is open.
 */
package com.zebra.ds.webdriver.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.IOStream;

import java.util.Collections;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import printerstub.PrinterLogic;
import printerstub.ShadowBluetoothPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBluetoothPrinter.class)
public class DefaultDeviceProviderBluetoothTest {

  @Test
  public void bluetoothStreamGoesOverInsecureLinkAndIsListedWhileOpen() throws Exception {
    // The static printer is set before any stream is opened, so the shadow has a PrinterLogic to
    // answer with.
    ShadowBluetoothPrinter.printer = new PrinterLogic(new Properties());
    DefaultDeviceProvider provider = new DefaultDeviceProvider(RuntimeEnvironment.getApplication());
    DeviceI device = new DeviceInfo("ZD420", "AC:3F:A4:00:00:01", "printer", "bluetooth", DefaultDeviceProvider.class.getName());
    IOStream stream = provider.getIOStream(device);
    stream.getOutputStream().write("! U1 getvar \"appl.name\"\r\n".getBytes());
    byte[] reply = new byte[12];
    // The reply is exactly 12 bytes including its quotes, and a single read is expected to return
    // all of them.
    assertEquals(12, stream.getInputStream().read(reply));
    assertEquals("\"V84.20.18Z\"", new String(reply));
    // The first recorded service request shows the link was opened insecure with this service id.
    assertEquals("insecure 00001101-0000-1000-8000-00805f9b34fb", ShadowBluetoothPrinter.services.get(0));
    assertEquals(Collections.singletonList(device), provider.getExistingBTConnections());
    stream.close();
    // Closing the stream removes the device from the open connections.
    assertTrue(provider.getExistingBTConnections().isEmpty());
  }
}
