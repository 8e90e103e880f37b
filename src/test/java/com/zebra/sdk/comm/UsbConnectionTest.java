/*
 * Builds a UsbDevice with one printer-class interface holding two bulk endpoints, and runs
 * UsbConnection against it under Robolectric with ShadowUsbPrinterConnection. The shadow's printer
 * and deviceId are static. @Before gives a fresh PrinterLogic, and each test sets the device ID
 * string before it constructs the connection, since attributes such as manufacturer and serial
 * number are expected to follow from it.
 */
package com.zebra.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.zebra.sdk.printer.SGD;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import printerstub.PrinterLogic;
import printerstub.ShadowUsbPrinterConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbPrinterConnection.class)
public class UsbConnectionTest {
  private final UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
  private UsbDevice device;

  @Before
  public void printer() {
    ShadowUsbPrinterConnection.printer = new PrinterLogic(new Properties());
    UsbInterface printerInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
    // Bit 7 of an endpoint address gives its direction: 0x01 is host to device, for writes, and
    // 0x81 is device to host, for replies. Both endpoints are bulk with a 512-byte maximum packet
    // size.
    printerInterface.setEndpoints(new Parcelable[] {
        new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
        new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
    UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
    configuration.setInterfaces(new Parcelable[] {printerInterface});
    // The vendor id 0x0A5F is 10 × 256 + 95 = 2655, the decimal text that getConnectionAttributes
    // must give for vid.
    device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0A5F, 0x0120, 0, 0, 0, "Zebra", "ZD420", "1.0",
        new UsbConfiguration[] {configuration}, "", false, false, false, false, false).build(new IUsbSerialReader.Default());
  }

  @Test
  public void readsAttributesWritesLabelAndReadsReply() throws Exception {
    ShadowUsbPrinterConnection.deviceId = "MFG:Zebra Technologies;CMD:ZPL;MDL:ZTC ZD420-203dpi ZPL;SN:D1J123;";
    UsbConnection connection = new UsbConnection(manager, device);
    assertEquals("Zebra Technologies", connection.getManufacturer());
    assertEquals("D1J123", connection.getSerialNumber());
    assertEquals("2655", connection.getConnectionAttributes().get("vid"));
    connection.open();
    connection.write("^XA^FO20,20^FDBox 42^FS^XZ".getBytes());
    assertEquals("V84.20.18Z", SGD.GET("appl.name", connection));
    connection.close();
    assertEquals("^XA^FO20,20^FDBox 42^FS^XZ", ShadowUsbPrinterConnection.printer.printed.get(0));
  }

  @Test
  public void serialNumberFromPrinterWhenDeviceIdHasNone() {
    // With no SN field in the device ID, the serial number must come from the printer, which
    // answers STANDIN0001 with empty settings.
    ShadowUsbPrinterConnection.deviceId = "MFG:Zebra Technologies;CMD:ZPL;MDL:ZTC ZD420-203dpi ZPL;";
    assertEquals("STANDIN0001", new UsbConnection(manager, device).getSerialNumber());
  }

  @Test
  public void zmotifCardPrinterSerialIsDecodedAndNeedsCardModuleToReconnect() {
    // The test expects the SN value 5A3131 of this device ID to come back as Z11, and no
    // reestablisher to be offered for this connection.
    ShadowUsbPrinterConnection.deviceId = "MFG:Zebra Technologies;MDL:ZXP Series 7;SN:5A3131;";
    UsbConnection connection = new UsbConnection(manager, device);
    assertEquals("Z11", connection.getSerialNumber());
    assertNull(connection.getConnectionReestablisher(1000));
  }
}
