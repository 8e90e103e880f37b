package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Asks the user to let the app open a USB device.
 */
public interface UsbPermissionRequestor {
  /** Returns whether the permission was granted. */
  boolean requestPermission(UsbManager manager, UsbDevice device);
}
