/*
 * Checks that a discovered printer really answers by querying it over its own connection, and
 * stores its unique id in the printer's discovery data map when it does.
 */
package com.zebra.ds.webdriver.android;

import android.util.Log;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

public class PrinterProbe {
    /**
     * Opens the printer's own connection, asks for its firmware name and closes again; true when
     * a non-empty answer came back, and then the printer's device.unique_id is kept as its
     * SERIAL_NUMBER.
     */
    public static boolean probePrinter(DiscoveredPrinter printer) {
        Connection connection = null;
        try {
            connection = printer.getConnection();
            connection.open();
            String answer = SGD.GET("appl.name", connection);
            // A null or empty firmware name counts as no printer, and the finally block still
            // closes the connection.
            if (answer == null || answer.isEmpty()) {
                return false;
            }
            printer.getDiscoveryDataMap().put("SERIAL_NUMBER", SGD.GET("device.unique_id", connection));
            return true;
        } catch (Exception e) {
            Log.e("PRINTER_PROBE", "Printer did not answer", e);
            return false;
        } finally {
            // connection stays null when getConnection throws, so only an obtained connection is
            // closed, and a close error is logged without changing the result.
            if (connection != null) {
                try {
                    connection.close();
                } catch (ConnectionException e) {
                    Log.e("PRINTER_PROBE", "Close connection", e);
                }
            }
        }
    }
}
