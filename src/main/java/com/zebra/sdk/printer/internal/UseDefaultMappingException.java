/*
 * Checked exception thrown by extractFdsByColumnHeading when no header cell matches a field name.
 */
package com.zebra.sdk.printer.internal;

/**
 * A CSV header row names no template field, so its columns map to the fields in order.
 */
public class UseDefaultMappingException extends Exception {
   public UseDefaultMappingException(String message)
   {
      super(message);
   }
}
