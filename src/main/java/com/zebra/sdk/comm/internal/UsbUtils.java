/*
 * Static helpers that fill and read a map of USB printer attributes. addDeviceIdAttributesToMap
 * splits an IEEE 1284 device ID into normalized keys, and the card-printer checks then read the
 * model under MODEL; decodeZmotifSerialNumber turns a hex-encoded serial number into text.
 */
package com.zebra.sdk.comm.internal;

import java.util.Map;

/**
 * Reads a USB printer's attributes: its device name and its IEEE 1284 device ID
 * ("MFG:Zebra Technologies;CMD:ZPL;MDL:ZD420;SN:D1J123;").
 */
public class UsbUtils {
  private UsbUtils() {
  }

  /** Card printers: the ZMotif families and the older P-series (e.g. P330i). */
  public static boolean isCardPrinter(Map<String, String> attributes) {
    return isZMotifPrinter(attributes) || modelMatches(attributes, "P\\d{3}i.*");
  }

  /** ZMotif card printers: the ZXP series and the ZC series. */
  public static boolean isZMotifPrinter(Map<String, String> attributes) {
    return modelMatches(attributes, "(ZXP|ZC\\d).*");
  }

  private static boolean modelMatches(Map<String, String> attributes, String regex) {
    // A null map or a missing MODEL makes every model check false.
    String model = attributes == null ? null : attributes.get("MODEL");
    // The whole trimmed, upper-cased model must match, so " zxp7 " matches "(ZXP|ZC\d).*" as
    // "ZXP7".
    return model != null && model.trim().toUpperCase().matches(regex);
  }

  /** The device's name, e.g. "/dev/bus/usb/001/002", under SYMBOLIC_NAME. */
  public static void addSymbolicNameAttributesToMap(String symbolicName, Map<String, String> map) {
    map.put("SYMBOLIC_NAME", symbolicName);
  }

  /**
   * Each "KEY:value;" pair of the device ID; the long and short forms of the standard keys go
   * under one name: MFG, MODEL, CMD, CLASS, DESCRIPTION, SERIAL_NUMBER.
   */
  public static void addDeviceIdAttributesToMap(Map<String, String> map, String deviceId) {
    // "SN:ABC;bad;" gives SERIAL_NUMBER=ABC; "bad" has no colon and is skipped, as is a pair that
    // starts with a colon, and a key seen again overwrites the earlier value.
    for (String pair : deviceId.split(";")) {
      int colon = pair.indexOf(':');
      if (colon > 0) {
        // Only the first colon splits, so a value may itself contain colons.
        map.put(keyName(pair.substring(0, colon).trim().toUpperCase()), pair.substring(colon + 1).trim());
      }
    }
  }

  /**
   * Keys arrive upper-cased, so only upper-case forms need cases.
   */
  private static String keyName(String key) {
    switch (key) {
      case "MANUFACTURER": return "MFG";
      case "MDL": return "MODEL";
      case "COMMAND SET": return "CMD";
      case "CLS": return "CLASS";
      case "DES": return "DESCRIPTION";
      case "SN": case "SERN": case "SERIALNUMBER": return "SERIAL_NUMBER";
      default: return key;
    }
  }

  /**
   * ZMotif printers give their serial number as hex of its ASCII text ("5A3131" is "Z11"); text
   * that does not decode to printable ASCII stays as it is.
   */
  public static String decodeZmotifSerialNumber(String serialNumber) {
    // Only a non-empty, even-length hex string is decoded; anything else, including null, comes
    // back as given.
    if (serialNumber == null || !serialNumber.matches("([0-9A-Fa-f]{2})+")) {
      return serialNumber;
    }
    StringBuilder decoded = new StringBuilder();
    for (int i = 0; i < serialNumber.length(); i += 2) {
      decoded.append((char) Integer.parseInt(serialNumber.substring(i, i + 2), 16));
    }
    // Any decoded char outside 0x20–0x7E keeps the original, so "0041" (a NUL and 'A') is returned
    // unchanged.
    return decoded.toString().matches("[\\x20-\\x7E]+") ? decoded.toString() : serialNumber;
  }
}
