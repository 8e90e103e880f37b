/*
 * Builds one ZPL label that recalls a stored format and fills its numbered fields.
 */
package com.zebra.sdk.printer.internal;

import java.util.Map;
import java.util.TreeMap;

/**
 * ZPL for stored formats.
 */
public class FormatUtilZpl {
   private FormatUtilZpl()
   {
   }

   /**
    * Recalls the format stored at pathOnPrinter (or at defaultPathOnPrinter if the template named no
    * path) and fills its fields, in field-number order.
    */
   public static String generateStoredFormat(String pathOnPrinter, Map<Integer, String> dataByFieldNumber, String defaultPathOnPrinter)
   {
      String path = pathOnPrinter != null ? pathOnPrinter : defaultPathOnPrinter;
      StringBuilder zpl = new StringBuilder("^XA\r\n^XF").append(path).append("^FS\r\n");
      // The TreeMap copy sorts by field number whatever the input's order: {2=b, 1=a} yields
      // ^FN1^FDa^FS, then ^FN2^FDb^FS, each line ending in CRLF.
      for (Map.Entry<Integer, String> field : new TreeMap<Integer, String>(dataByFieldNumber).entrySet())
      {
         zpl.append("^FN").append(field.getKey()).append("^FD").append(field.getValue()).append("^FS\r\n");
      }
      return zpl.append("^XZ\r\n").toString();
   }
}
