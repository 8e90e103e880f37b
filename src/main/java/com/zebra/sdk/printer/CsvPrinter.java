/*
 * Merges CSV rows into a printer-side template and emits one stored-format ZPL job per row, to an
 * output stream, a printer address, or both. print reads the whole CSV, acquires the template's
 * variable fields, and then picks a mode. A single row of named values is matched to fields by
 * name. Otherwise the first row is tried as a header mapping columns to fields, and every
 * remaining row is merged by column position. doOutput builds each job and hands it to
 * sendStuffToPrinter, which opens a connection per call and refuses channels unsuited to ZPL.
 */
package com.zebra.sdk.printer;

import au.com.bytecode.opencsv.CSVReader;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.StatusConnection;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.printer.internal.CsvPrinterHelper;
import com.zebra.sdk.printer.internal.FormatUtilZpl;
import com.zebra.sdk.printer.internal.TemplateInfo;
import com.zebra.sdk.printer.internal.UnicodeReader;
import com.zebra.sdk.printer.internal.UseDefaultMappingException;
import com.zebra.sdk.printer.internal.VerbosePrinter;
import com.zebra.sdk.util.internal.FileReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class CsvPrinter {

   private CsvPrinter()
   {
   }

   /**
    * Parses the row into name/value pairs, then keeps only values whose name equals a template
    * variable field, keyed by that field's number. Names matching no field are dropped. Several
    * fields sharing a name each receive the value.
    */
   private static Map<Integer, String> convertToKeyedByFieldNumber(String[] singleRowOfData, TemplateInfo templateInfo)
   {
      Map<String, String> dataByFieldName = CsvPrinterHelper.parseSingleLineFormat(singleRowOfData);
      Map<Integer, String> dataByFieldNumber = new HashMap<Integer, String>();
      
      for (String fieldNameFromRow : dataByFieldName.keySet())
      {
         for (FieldDescriptionData field : templateInfo.variableFields)
         {
            if (fieldNameFromRow.equals(field.fieldName))
            {
               dataByFieldNumber.put(field.fieldNumber, dataByFieldName.get(fieldNameFromRow));
            }
         }
      }
      
      return dataByFieldNumber;
   }
   
   /**
    * Single-line mode applies only when there is exactly one row and the helper finds at least one
    * named value in it.
    */
   private static boolean csvDataIsSingleLineWithVariables(List<String[]> data)
   {
      return (data.size() == 1 && CsvPrinterHelper.parseSingleLineFormat(data.get(0)).size() != 0);
   }

   @SneakyThrows
   private static void doOutput(String printerAddress, String filepath, String defaultPathOnPrinter, OutputStream outputStream,
         TemplateInfo templateInfo, Map<Integer, String> dataToMergeByFieldNumber)
   {
      // The format is built once, and the same UTF-8 bytes go to each destination; a null stream
      // or address skips that destination.
      String storedFormat = FormatUtilZpl.generateStoredFormat(templateInfo.pathOnPrinter, dataToMergeByFieldNumber, defaultPathOnPrinter);
      if (outputStream != null)
      {
         outputStream.write(storedFormat.getBytes("utf8"));
      }
      
      if (printerAddress != null)
      {
         sendStuffToPrinter(printerAddress, storedFormat.getBytes("utf8"));
      }
   }

  private static boolean doesNotHavePrintChannel(Connection connection)
  {
    // Complement of hasPrintingChannel: for a multichannel connection the printing channel's
    // connection state decides, and any other connection lacks a print channel only if it is a
    // status connection.
    return connection instanceof MultichannelConnection ?
        !((MultichannelConnection)connection).getPrintingChannel().isConnected() :
            connection instanceof StatusConnection;
  }

  private static boolean hasPrintingChannel(Connection connection)
  {
    return connection instanceof MultichannelConnection ?
        ((MultichannelConnection)connection).getPrintingChannel().isConnected() :
            !(connection instanceof StatusConnection);
  }

  private static boolean isChannelInvalidForZpl(Connection connection, PrinterLanguage initialPrinterLanguage)
  {

    /* quit if channel is line mode */
    boolean channelInvalidForZpl = false;
    // A usable print channel is still rejected when the printer reports line-print mode; with no
    // print channel the result is simply true.
    if (hasPrintingChannel(connection) && initialPrinterLanguage == PrinterLanguage.LINE_PRINT) {
      channelInvalidForZpl = true;
    } else {
      channelInvalidForZpl = doesNotHavePrintChannel(connection);
    }

    return channelInvalidForZpl;
  }

   public static void print(InputStream csvStream, String descriptionOfTemplate, String defaultValue, OutputStream zplOutputStream)
   {
      // A null printer address makes this overload produce output to the stream only.
      print(null, csvStream, descriptionOfTemplate, defaultValue, zplOutputStream, false);
   }

   public static void print(InputStream csvStream, String descriptionOfTemplate, String defaultValue, OutputStream zplOutputStream, boolean verbose)
   {
      print(null, csvStream, descriptionOfTemplate, defaultValue, zplOutputStream, verbose);
   }
   
   public static void print(String printerAddress, InputStream csvStream, String descriptionOfTemplate, String defaultValue, OutputStream zplOutputStream)
   {
      print(printerAddress, csvStream, descriptionOfTemplate, defaultValue, zplOutputStream, false);
   }

   @SneakyThrows
   public static void print(String printerAddress, InputStream csvStream, String descriptionOfTemplate, String defaultValue, OutputStream zplOutputStream, boolean verbose)
   {
      VerbosePrinter vPrinter = new VerbosePrinter(verbose);
      vPrinter.println("Reading CSV data...");
      UnicodeReader unicodeReader = new UnicodeReader(csvStream, "utf8");
      CSVReader csvReader = new CSVReader(unicodeReader);
      // readAll loads every row into memory so that the single-line check and header removal can
      // inspect the list before any output.
      List<String[]> csvData = csvReader.readAll();
      csvReader.close();
      unicodeReader.close();
      vPrinter.println(String.format("CSV Data contains %d lines...", Integer.valueOf(csvData.size())));
      for (String[] oneLine : csvData)
      {
    	 vPrinter.print(String.format("This lines contains %d items...", Integer.valueOf(oneLine.length)));
         for (String oneItem : oneLine)
         {
        	vPrinter.print(String.format("<%s>", oneItem));
         }
         vPrinter.println("");
      }
      vPrinter.println("...end of CSV Data");
      
      // A one-element array lets the helper report back the column holding the default path; -1
      // means no such column.
      int[] defaultPathOnPrinterIndex = {-1};
      TemplateInfo templateInfo = new TemplateInfo();
      templateInfo.acquire(printerAddress, descriptionOfTemplate);
      vPrinter.println("Done acquiring template");
      
      // Identity mapping (field i reads column i) stays in effect when header extraction throws
      // UseDefaultMappingException.
      int[] currentFieldNumberToColumnNumberMap = new int[templateInfo.variableFields.length];
      for (int i = 0; i < currentFieldNumberToColumnNumberMap.length; i++)
      {
         currentFieldNumberToColumnNumberMap[i] = i;
      }

      if (templateInfo.isLocalToComputer && printerAddress != null)
      {
         // A template file found on this computer is sent to the printer before any merged row.
         sendStuffToPrinter(printerAddress, FileReader.toByteArray(descriptionOfTemplate));
      }

      if (csvDataIsSingleLineWithVariables(csvData))
      {
    	 vPrinter.println("Is single line w/variables");
         Map<Integer, String> dataToMergeByFieldNumber = convertToKeyedByFieldNumber(csvData.get(0), templateInfo);
         vPrinter.println("Done convertToKeyedByFieldNumber");
         doOutput(printerAddress, descriptionOfTemplate, defaultValue, zplOutputStream, templateInfo, dataToMergeByFieldNumber);
         vPrinter.println("Printed the line of CSV");
      }
      else
      {
    	 vPrinter.println("Is not single line w/variables");
         try
         {
        	vPrinter.println("Getting first line of data...");
            String[] firstLineOfCsv = csvData.get(0);
            vPrinter.println("...extracted first line of data");
            // If this throws UseDefaultMappingException, the following remove(0) is skipped, so
            // the first line is kept and merged as data with the identity mapping.
            currentFieldNumberToColumnNumberMap = CsvPrinterHelper.extractFdsByColumnHeading(templateInfo.variableFields, firstLineOfCsv, defaultPathOnPrinterIndex);
            vPrinter.println("Done extractFdsByColumnHeading");
            csvData.remove(0);
         }
         catch (UseDefaultMappingException e)
         {
         }
         
         vPrinter.println("Starting CSV processing...");
         for (String[] someCsvData : csvData)
         {
            Map<Integer, String> dataToMergeByFieldNumber = new HashMap<Integer, String>();
            // Rows with fewer cells than the template has variable fields produce no output.
            if (templateInfo.variableFields.length <= someCsvData.length)
            {
                for (int i = 0; i < templateInfo.variableFields.length; i++)
                {
                	// A column named in the header but missing from a shorter row merges as empty.
                	dataToMergeByFieldNumber.put(templateInfo.variableFields[i].fieldNumber, currentFieldNumberToColumnNumberMap[i] < someCsvData.length ? someCsvData[currentFieldNumberToColumnNumberMap[i]] : "");
                }
                // The default path comes from this row's header-designated column when that index
                // exists in the row; for example, index 3 on a 3-cell row falls back to
                // defaultValue.
                doOutput(printerAddress, descriptionOfTemplate, defaultPathOnPrinterIndex[0] >= 0 && defaultPathOnPrinterIndex[0] < someCsvData.length ? someCsvData[defaultPathOnPrinterIndex[0]] : defaultValue, zplOutputStream, templateInfo, dataToMergeByFieldNumber);
                vPrinter.println("...printed a line of CSV");
            }
         }
         vPrinter.println("Done processing CSV");
      }
   }
   
   @SneakyThrows
   private static void sendStuffToPrinter(String printerAddress, byte[] data)
   {
      Connection connection = null;
      try
      {
         // A new connection is built and opened for every send; the finally block closes it even
         // when the language check throws.
         connection = ConnectionBuilderInternal.build(printerAddress);
         connection.open();
         ZebraPrinter printer = null;
         PrinterLanguage initialPrinterLanguage = PrinterLanguage.ZPL;
         // When no Link-OS printer object is returned, the language stays at the assumed ZPL
         // default.
         printer = ZebraPrinterFactory.getLinkOsPrinter(connection);

         if (printer != null)
         {
            initialPrinterLanguage = printer.getPrinterControlLanguage();
         }
         if (isChannelInvalidForZpl(connection, initialPrinterLanguage)) {
           // Thrown when the printer is in line-print mode or the connection offers only a status
           // channel.
           throw new ConnectionException("Cannot send Zpl - printer is in line mode or port is status port.");
         }
         connection.write(data);
      }
      finally
      {
         if (connection != null)
         {
            connection.close();
         }
      }
   }
   
}
