/*
 * Static helper that normalizes Bluetooth MAC address text; it cannot be instantiated.
 */
package com.zebra.sdk.comm.internal;

/**
 * Bluetooth address helpers.
 */
public class BluetoothHelper {
  private BluetoothHelper() {
  }

  /**
   * Twelve hex digits, with or without separators, give "12:34:56:78:9A:BC" (upper case, as
   * Android wants it); anything else is returned unchanged.
   */
  public static String formatMacAddress(String macAddress) {
    // "12-34-56-78-9a-bc" becomes "123456789ABC" here.
    String digits = macAddress.trim().replaceAll("[:\\-. ]", "").toUpperCase();
    if (!digits.matches("[0-9A-F]{12}")) {
      return macAddress;
    }
    // Each pair gets a colon unless it ends the string, so no colon trails.
    return digits.replaceAll("(..)(?!$)", "$1:");
  }
}
