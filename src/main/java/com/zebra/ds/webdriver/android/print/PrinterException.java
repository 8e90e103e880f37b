package com.zebra.ds.webdriver.android.print;

/**
 * Printer error, reported with PrintServiceResult.PRINTER_ERROR
 */
public class PrinterException extends Exception {
}
