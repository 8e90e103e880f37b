package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvPrinterTest {
    private static final String TEMPLATE = "^XA^DFE:PRICE.ZPL^FS\r\n^FO20,20^A0N,30,30^FN1\"Name\"^FS\r\n"
            + "^FO20,60^A0N,30,30^FN2\"Price\"^FS\r\n^XZ\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        // the byte-order mark must not spoil the first heading
        CsvPrinter.print(csv("\uFEFFPrice,Name\n1.50,Tea\n2.00\n3.25,Cake\n"), templateFile(), null, out);
        assertEquals(merged("Tea", "1.50") + merged("Cake", "3.25"), out.toString("UTF-8"));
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
        CsvPrinter.print(csv("Price=0.80,Name=Bun,Colour=red\n"), templateFile(), null, out);
        assertEquals(merged("Bun", "0.80"), out.toString("UTF-8"));
    }
}
