/*
 * Loads a template's ZPL and extracts what a stored-format print needs: the path from its first
 * ^DF and the numbered fields from its ^FN commands. acquire reads a local file when the
 * description names an existing file, otherwise the printer's stored copy, then parses the text,
 * replacing pathOnPrinter and variableFields. A null pathOnPrinter lets
 * FormatUtilZpl.generateStoredFormat use its default path.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.util.internal.FileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A ZPL template: where it is stored on the printer (its ^DF) and its variable fields (its ^FN).
 */
public class TemplateInfo {
   /**
    * The path runs from ^DF up to the next ^, ~ or line end, so ^DFR:A.ZPL^FS captures R:A.ZPL.
    */
   private static final Pattern STORED_AT = Pattern.compile("\\^DF([^\\^~\\r\\n]+)", Pattern.CASE_INSENSITIVE);
   /**
    * A quoted name after the number is optional: ^FN3"sku" gives 3 and sku, while a plain ^FN3
    * gives 3 and a null name.
    */
   private static final Pattern FIELD = Pattern.compile("\\^FN(\\d+)(?:\"([^\"]*)\")?", Pattern.CASE_INSENSITIVE);

   public String pathOnPrinter;
   /**
    * Starts as an empty array, so before acquire callers see no fields rather than null.
    */
   public FieldDescriptionData[] variableFields = new FieldDescriptionData[0];
   public boolean isLocalToComputer;

   /**
    * Reads the template from the local file descriptionOfTemplate or, if there is none, asks the
    * printer at printerAddress for the format stored at that path (^HF).
    */
   public void acquire(String printerAddress, String descriptionOfTemplate) throws IOException, ConnectionException
   {
      String template;
      // This is set before any read, so it keeps its value even when acquire then throws.
      isLocalToComputer = new File(descriptionOfTemplate).isFile();
      if (isLocalToComputer)
      {
         template = new String(FileReader.toByteArray(descriptionOfTemplate), StandardCharsets.UTF_8);
      }
      else if (printerAddress == null)
      {
         throw new FileNotFoundException(descriptionOfTemplate);
      }
      else
      {
         template = uploadFromPrinter(printerAddress, descriptionOfTemplate);
      }
      parse(template);
   }

   private static String uploadFromPrinter(String printerAddress, String path) throws ConnectionException
   {
      Connection connection = ConnectionBuilderInternal.build(printerAddress);
      try
      {
         // open sits inside the try, so close runs even when opening fails.
         connection.open();
         byte[] format = connection.sendAndWaitForResponse(("^XA^HF" + path + "^XZ").getBytes(StandardCharsets.UTF_8),
               connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), "^XZ");
         // A null or empty reply is reported as the printer lacking that format.
         if (format == null || format.length == 0)
         {
            throw new ConnectionException("The printer has no format " + path);
         }
         return new String(format, StandardCharsets.UTF_8);
      }
      finally
      {
         connection.close();
      }
   }

   private void parse(String template)
   {
      Matcher storedAt = STORED_AT.matcher(template);
      pathOnPrinter = storedAt.find() ? storedAt.group(1).trim() : null;
      Map<Integer, String> nameByNumber = new TreeMap<Integer, String>();
      for (Matcher field = FIELD.matcher(template); field.find();)
      {
         Integer number = Integer.valueOf(field.group(1));
         // A named occurrence always overwrites, and an unnamed one only fills a number not yet
         // seen. ^FN3 followed by ^FN3"sku" keeps sku, and a later plain ^FN3 does not erase it.
         if (field.group(2) != null || !nameByNumber.containsKey(number))
         {
            nameByNumber.put(number, field.group(2));
         }
      }
      List<FieldDescriptionData> fields = new ArrayList<FieldDescriptionData>();
      // TreeMap order makes variableFields ascending by field number, with one entry per number.
      for (Map.Entry<Integer, String> field : nameByNumber.entrySet())
      {
         fields.add(new FieldDescriptionData(field.getKey(), field.getValue()));
      }
      variableFields = fields.toArray(new FieldDescriptionData[0]);
   }
}
