/*
 * A public, mutable pair of a field number and its optional name; both can change after
 * construction.
 */
package com.zebra.sdk.printer;

/**
 * One variable field of a stored format: its ^FN number and the name quoted after it (null if none).
 */
public class FieldDescriptionData {
   public int fieldNumber;
   public String fieldName;

   public FieldDescriptionData(int fieldNumber, String fieldName)
   {
      this.fieldNumber = fieldNumber;
      this.fieldName = fieldName;
   }
}
