/*
 * Waits for a USB printer to reappear and hands a new Link-OS printer object to the handler.
 * reestablishConnection polls findPrinter every retryInterval ms until a matching device shows up
 * or ONLINE_TIMEOUT passes, then uses the inherited SGD wait to open the new connection and read
 * its firmware version, and finally builds the printer through ZebraPrinterFactory.
 */
package com.zebra.sdk.comm.internal;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

/**
 * {@link ConnectionReestablisher} for {@link UsbConnection}: a printer that comes back on USB
 * usually gets a new device name, so it is found again by vendor id, product id and serial number
 * among the devices the app may open.
 */
public class UsbConnectionReestablisher extends ConnectionReestablisherBase implements ConnectionReestablisher {

  public UsbConnectionReestablisher(UsbConnection connection, long retryInterval) {
    super(connection, retryInterval);
  }

  @Override
  public void reestablishConnection(PrinterReconnectionHandler handler)
      throws ConnectionException, ZebraPrinterLanguageUnknownException, TimeoutException {
    // This deadline covers only finding the device; the SGD wait that follows sets its own
    // ONLINE_TIMEOUT, so the whole call can take about twice as long.
    long end = System.currentTimeMillis() + ONLINE_TIMEOUT;
    UsbConnection newConnection;
    // The cast holds because the constructor accepts only a UsbConnection.
    while ((newConnection = findPrinter((UsbConnection) zebraPrinterConnection)) == null) {
      if (System.currentTimeMillis() >= end) {
        throw new TimeoutException("The printer did not come back on USB within " + ONLINE_TIMEOUT + " ms");
      }
      Sleeper.sleep(retryInterval);
    }
    String firmwareVersion = waitForPrinterToComeOnlineViaSgdAndGetFwVer(newConnection);
    // createLinkOsPrinter gives null for a printer that reports no Link-OS version, so the handler
    // can receive a null printer.
    handler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(
        ZebraPrinterFactory.getInstance(newConnection)), firmwareVersion);
  }

  private static UsbConnection findPrinter(UsbConnection old) {
    // With null attributes no device can match, so the caller keeps polling until its deadline.
    Map<String, String> attributes = old.getConnectionAttributes();
    UsbManager manager = old.getManager();
    for (UsbDevice device : manager.getDeviceList().values()) {
      // Only devices the app already has permission for are tried, and vid and pid must equal the
      // device's ids written as decimal text.
      if (attributes != null && manager.hasPermission(device)
          && attributes.get("vid").equals(Integer.toString(device.getVendorId()))
          && attributes.get("pid").equals(Integer.toString(device.getProductId()))) {
        // Each candidate keeps the old connection's read timeouts.
        UsbConnection candidate = new UsbConnection(manager, device, old.getMaxTimeoutForRead(), old.getTimeToWaitForMoreData());
        // Objects.equals lets two null serial numbers match; the first device that has the same
        // vid, pid and serial number is returned.
        if (Objects.equals(old.getSerialNumber(), candidate.getSerialNumber())) {
          return candidate;
        }
      }
    }
    return null;
  }
}
