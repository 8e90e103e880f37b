/*
 * Tests CsvPrinter.print, which merges CSV rows into a ZPL template that stores the format
 * E:PRICE.ZPL with named ^FN fields. The stream form writes merged labels to an OutputStream. Its
 * output is compared with merged, which builds one row's exact label: it recalls the format by
 * ^XF, puts the name into ^FN1 and the price into ^FN2. The address form talks to a PrinterStandIn
 * over TCP, whose PrinterLogic records stored formats and printed labels.
 */
package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

public class CsvPrinterTest {
    /**
     * Field 1 is headed Name and field 2 is headed Price. Header-row columns and name=value items
     * are matched against these quoted headings.
     */
    private static final String TEMPLATE = "^XA^DFE:PRICE.ZPL^FS\r\n^FO20,20^A0N,30,30^FN1\"Name\"^FS\r\n"
            + "^FO20,60^A0N,30,30^FN2\"Price\"^FS\r\n^XZ\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The file lives in the TemporaryFolder, which JUnit deletes after each test.
     */
    private String templateFile() throws Exception {
        File file = folder.newFile("price.zpl");
        Files.write(file.toPath(), TEMPLATE.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static InputStream csv(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String merged(String name, String price) {
        return "^XA\r\n^XFE:PRICE.ZPL^FS\r\n^FN1^FD" + name + "^FS\r\n^FN2^FD" + price + "^FS\r\n^XZ\r\n";
    }

    @Test
    public void headerRowPlacesFieldsByNameAndShortRowsAreSkipped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String template = templateFile();
        // the byte-order mark must not spoil the first heading
        CsvPrinter.print(csv("\uFEFFPrice,Name\n1.50,Tea\n2.00\n3.25,Cake\n"), template, null, out);
        assertEquals(merged("Tea", "1.50") + merged("Cake", "3.25"), out.toString("UTF-8"));

        // a row as long as the field count but short of a named column merges that field as empty
        out.reset();
        CsvPrinter.print(csv("Note,Price,Name\nfresh,0.80\n"), template, null, out);
        assertEquals(merged("", "0.80"), out.toString("UTF-8"));
    }

    @Test
    public void withoutHeaderRowColumnsMapInOrder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CsvPrinter.print(csv("Tea,1.50\nCake,3.25\n"), templateFile(), null, out);
        assertEquals(merged("Tea", "1.50") + merged("Cake", "3.25"), out.toString("UTF-8"));
    }

    @Test
    public void singleLineOfNameValueItemsGivesOneFormat() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Items are matched by name, and Colour, which has no field, is dropped.
        CsvPrinter.print(csv("Price=0.80,Name=Bun,Colour=red\n"), templateFile(), null, out);
        assertEquals(merged("Bun", "0.80"), out.toString("UTF-8"));
    }

    private static List<String> printedWhenDone(PrinterLogic printer, int count) throws InterruptedException {
        // printed may still be filling after print returns, so this polls every 20 ms for up to 5
        // s until count labels are there. On timeout it returns what it has, and the caller's
        // assertion then fails.
        for (long end = System.currentTimeMillis() + 5000; printer.printed.size() < count && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        return printer.printed;
    }

    @Test
    public void printingSendsTheTemplateThenTheMergedFormatsAndLaterReadsTheTemplateBack() throws Exception {
        try (PrinterStandIn standIn = new PrinterStandIn(new PrinterLogic(new Properties()), 0, 0)) {
            String address = "127.0.0.1:" + standIn.printingPort();
            CsvPrinter.print(address, csv("Name,Price\nTea,1.50\n"), templateFile(), null, null);
            // The stored format is the whole template with its final CRLF trimmed.
            assertEquals(TEMPLATE.trim(), standIn.printer.formats.get("E:PRICE.ZPL"));
            // now named by its path on the printer only: its fields come from the printer's copy
            CsvPrinter.print(address, csv("Cake,3.25\n"), "E:PRICE.ZPL", null, null);
            assertEquals(Arrays.asList(merged("Tea", "1.50").trim(), merged("Cake", "3.25").trim()),
                    printedWhenDone(standIn.printer, 2));
        }
    }

    @Test
    public void printerInLinePrintModeIsRefused() throws Exception {
        Properties lineMode = new Properties();
        lineMode.setProperty("device.languages", "line_print");
        try (PrinterStandIn standIn = new PrinterStandIn(new PrinterLogic(lineMode), 0, 0)) {
            CsvPrinter.print("127.0.0.1:" + standIn.printingPort(), csv("Tea,1.50\n"), templateFile(), null, null);
            // fail() throws AssertionError, which the catch of Exception below does not swallow,
            // so a print that succeeds fails the test.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConnectionException);
            assertEquals("Cannot send Zpl - printer is in line mode or port is status port.", e.getMessage());
        }
    }

    @Test
    public void pathColumnNamesTheStoredFormatOfATemplateWithoutDF() throws Exception {
        File file = folder.newFile("fields.zpl");
        Files.write(file.toPath(), "^XA^FO20,20^FN1\"Name\"^FS^XZ".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pathOnPrinter column overrides E:DEFAULT.ZPL for its row, so the label recalls
        // E:TEA.ZPL, and the column itself fills no field.
        CsvPrinter.print(csv("pathOnPrinter,Name\nE:TEA.ZPL,Tea\n"), file.getPath(), "E:DEFAULT.ZPL", out);
        assertEquals("^XA\r\n^XFE:TEA.ZPL^FS\r\n^FN1^FDTea^FS\r\n^XZ\r\n", out.toString("UTF-8"));
    }

    @Test
    public void templateNeitherOnDiskNorOnThePrinterFails() throws Exception {
        try (PrinterStandIn standIn = new PrinterStandIn(new PrinterLogic(new Properties()), 0, 0)) {
            // E:NONE.ZPL is not a file on disk, so the template is looked for on the printer,
            // which holds no such format.
            CsvPrinter.print("127.0.0.1:" + standIn.printingPort(), csv("Tea,1.50\n"), "E:NONE.ZPL", null, null);
            fail();
        } catch (Exception e) {
            assertEquals("The printer has no format E:NONE.ZPL", e.getMessage());
        }
    }
}
