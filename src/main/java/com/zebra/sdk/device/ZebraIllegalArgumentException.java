/*
 * Checked exception with a message, apart from the standard library's unchecked
 * IllegalArgumentException.
 */
package com.zebra.sdk.device;

/**
 * An argument is not valid for the requested printer operation.
 */
public class ZebraIllegalArgumentException extends Exception {

  public ZebraIllegalArgumentException(String message) {
    super(message);
  }
}
