/*
 * Maps CSV rows onto template fields. parseSingleLineFormat splits a row of name=value items into
 * a map. extractFdsByColumnHeading turns a header row into a field-to-column table and reports the
 * column holding each row's stored-format path.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.printer.FieldDescriptionData;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads CSV rows for CsvPrinter: name=value rows and header rows.
 */
public class CsvPrinterHelper {
   /** Header of the column that gives each row's path of the stored format on the printer. */
   public static final String PATH_HEADING = "pathOnPrinter";

   private CsvPrinterHelper()
   {
   }

   /** The row's name=value items by name (trimmed); items without a name and '=' are left out. */
   public static Map<String, String> parseSingleLineFormat(String[] row)
   {
      Map<String, String> dataByName = new HashMap<String, String>();
      for (String item : row)
      {
         int equals = item.indexOf('=');
         if (equals > 0)
         {
            // Only the name is trimmed, so the item " qty = 5" gives qty mapped to " 5".
            dataByName.put(item.substring(0, equals).trim(), item.substring(equals + 1));
         }
      }
      return dataByName;
   }

   /**
    * The column of each field, by its name in the header row; a field the header does not name
    * keeps the column of its own position. The PATH_HEADING column goes into defaultPathIndex[0].
    */
   public static int[] extractFdsByColumnHeading(FieldDescriptionData[] fields, String[] headerRow, int[] defaultPathIndex)
         throws UseDefaultMappingException
   {
      int[] columnByField = new int[fields.length];
      boolean anyFieldNamed = false;
      for (int i = 0; i < fields.length; i++)
      {
         columnByField[i] = i;
         for (int column = 0; column < headerRow.length; column++)
         {
            // Matching is exact and case-sensitive after trimming the header cell, and a later
            // matching column overrides an earlier one. Fields a and b with header [b, a,
            // pathOnPrinter] give [1, 0] and defaultPathIndex[0] = 2.
            if (headerRow[column].trim().equals(fields[i].fieldName))
            {
               columnByField[i] = column;
               anyFieldNamed = true;
            }
         }
      }
      if (!anyFieldNamed)
      {
         // Thrown before the path scan, so defaultPathIndex is left untouched when no field is
         // named.
         throw new UseDefaultMappingException("The first row names no field of the template");
      }
      for (int column = 0; column < headerRow.length; column++)
      {
         // This match ignores case, unlike field names. With no such column, defaultPathIndex[0]
         // keeps the caller's value, and the last matching column wins.
         if (headerRow[column].trim().equalsIgnoreCase(PATH_HEADING))
         {
            defaultPathIndex[0] = column;
         }
      }
      return columnByField;
   }
}
