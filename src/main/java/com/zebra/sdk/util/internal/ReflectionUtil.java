/*
 * Builds the USB card-printer reestablisher by reflection, so this code compiles and runs without
 * that class.
 */
package com.zebra.sdk.util.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionReestablisher;

/**
 * Loads optional parts of the SDK that may be missing from the class path.
 */
public class ReflectionUtil {
  /** The card printer module's USB reestablisher, taking (Connection, long). */
  static final String USB_CARD_REESTABLISHER = "com.zebra.sdk.comm.internal.UsbCardConnectionReestablisher";

  private ReflectionUtil() {
  }

  /** The card printer module's USB reestablisher for the connection; null when that module is absent. */
  public static ConnectionReestablisher loadUsbCardConnectionReestablisher(Connection connection, long retryInterval) {
    try {
      // The constructor must take exactly (Connection, long), with a primitive long. A missing
      // class or constructor, or a constructor that throws, all yield null, so callers must handle
      // null.
      return (ConnectionReestablisher) Class.forName(USB_CARD_REESTABLISHER)
          .getConstructor(Connection.class, long.class).newInstance(connection, retryInterval);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }
}
