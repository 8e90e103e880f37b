/*
 * Reads the live status of the selected printer on the IntentService worker thread and reports it
 * to a caller's ResultReceiver. onHandleIntent pulls the receiver from the intent extras and hands
 * it to getPrinterStatus, which takes the printer from PrinterStore, opens the store's connection,
 * asks the printer for its current status and reads two SGD settings. The outcome goes back as a
 * PrintServiceResult code with a Bundle that holds either a "PrinterStatusMap" or an error
 * message.
 */
package com.zebra.ds.webdriver.android.print;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.zebra.ds.webdriver.android.PrinterStore;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.LinkedHashMap;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetPrinterStatusService extends IntentService {

    public GetPrinterStatusService() {
        super("GetPrinterStatusService");
    }

    /**
     * Writes the friendly name and application name, read over the already opened connection, into
     * the printer's own discovery data map, so later readers of that DiscoveredPrinter see them
     * too.
     */
    private void loadPrinterInfo(Connection connection, DiscoveredPrinter printer) throws ConnectionException {

        String friendlyName = SGD.GET("device.friendly_name", connection);
        printer.getDiscoveryDataMap().put("SYSTEM_NAME", friendlyName);

        String firmwareVer = SGD.GET("appl.name", connection);
        printer.getDiscoveryDataMap().put("FIRMWARE_VER", firmwareVer);

    }

    /**
     * Each path sets printServiceResult and the bundle before the single send at the end, so the
     * receiver gets exactly one reply per call.
     */
    public void getPrinterStatus(Context activityContext, ResultReceiver rec) {

        Log.i("printer_satus_service", "getPrinterStatus()");
        // Without a receiver there is nowhere to report to, so no connection is opened at all.
        if (null == rec) {
            return;
        }

        Bundle bundle = new Bundle();
        // A null printer skips the connection entirely and is reported as PRINTER_ERROR.
        final DiscoveredPrinter printer = PrinterStore.loadSelectedPrinter(activityContext);
        Connection connection = null;
        PrintServiceResult printServiceResult;

        if (printer != null) {
            try {
                // Get a printer connection from the Printer Store
                connection = PrinterStore.getConnection();

                // The connection must be open before getLinkOsPrinter and the SGD reads, both of
                // which talk to the printer over it.
                connection.open();

                ZebraPrinter zPrinter = ZebraPrinterFactory.getLinkOsPrinter(connection);

                // A null printer object is reported as CONNECTION_ERROR with the message
                // "Connection is null".
                if(zPrinter != null){

                    PrinterStatus currentStatus = zPrinter.getCurrentStatus();

                    // Must run before the map is built, because "friendlyName" is read back from
                    // SYSTEM_NAME, which this call fills in.
                    loadPrinterInfo(connection, printer);

                    // Gather data
                    LinkedHashMap<String, String> printerStatusMap = new LinkedHashMap<>();
                    printerStatusMap.put("friendlyName", printer.getDiscoveryDataMap().get("SYSTEM_NAME"));
                    printerStatusMap.put("isHeadCold", Boolean.toString(currentStatus.isHeadCold));
                    printerStatusMap.put("isHeadOpen", Boolean.toString(currentStatus.isHeadOpen));
                    printerStatusMap.put("isHeadTooHot", Boolean.toString(currentStatus.isHeadTooHot));
                    printerStatusMap.put("isPaperOut", Boolean.toString(currentStatus.isPaperOut));
                    printerStatusMap.put("isPartialFormatInProgress", Boolean.toString(currentStatus.isPartialFormatInProgress));
                    printerStatusMap.put("isPaused", Boolean.toString(currentStatus.isPaused));
                    printerStatusMap.put("isReadyToPrint", Boolean.toString(currentStatus.isReadyToPrint));
                    printerStatusMap.put("isReceiveBufferFull", Boolean.toString(currentStatus.isReceiveBufferFull));
                    printerStatusMap.put("isRibbonOut", Boolean.toString(currentStatus.isRibbonOut));

                    // A LinkedHashMap keeps the insertion order above and is Serializable, which
                    // putSerializable requires; every status flag is stored as "true" or "false".
                    bundle.putSerializable("PrinterStatusMap", printerStatusMap);

                    printServiceResult = new PrintServiceResult(null, PrintServiceResult.PRINT_TASK_SUCCESS);
                }else{
                    // error message
                    Exception e = new ConnectionException("Connection is null");
                    bundle.putString("com.zebra.ds.webdriver.android.print.ERROR_MESSAGE", e.getMessage());
                    printServiceResult = new PrintServiceResult(e, PrintServiceResult.CONNECTION_ERROR);
                }

            } catch (ConnectionException e) {
                bundle.putString("com.zebra.ds.webdriver.android.print.ERROR_MESSAGE", e.getMessage());
                printServiceResult = new PrintServiceResult(e, PrintServiceResult.CONNECTION_ERROR);
            } catch (PrinterException e) {
                bundle.putString("com.zebra.ds.webdriver.android.print.ERROR_MESSAGE", e.getMessage());
                printServiceResult = new PrintServiceResult(e, PrintServiceResult.PRINTER_ERROR);
            } finally {
                // The connection is closed whether the status read succeeded or threw, but only if
                // getConnection had already returned one.
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (ConnectionException e) {
                        Log.e("PRINTER_STATUS_SERVICE", "Failed to close connection - "
                                + e.getMessage());
                        // A failed close replaces whatever result was set earlier, so even a
                        // successful status read is then reported as CONNECTION_ERROR, carrying
                        // the close exception's message.
                        bundle.putString("com.zebra.ds.webdriver.android.print.ERROR_MESSAGE", e.getMessage());
                        printServiceResult = new PrintServiceResult(new ConnectionException("Connection is null"), PrintServiceResult.CONNECTION_ERROR);
                    }
                }
            }
        } else {
            // error message
            Exception e = new PrinterException();
            bundle.putString("com.zebra.ds.webdriver.android.print.ERROR_MESSAGE", e.getMessage());
            printServiceResult = new PrintServiceResult(e, PrintServiceResult.PRINTER_ERROR);

        }


        // Only the numeric code travels to the receiver; the exception held in PrintServiceResult
        // is not sent, just its message in the bundle.
        rec.send(printServiceResult.getCode(), bundle);
        return;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without extras are ignored, so the caller must put its ResultReceiver under the
        // RESULT_RECEIVER key.
        if (intent.getExtras() != null) {
            getPrinterStatus(GetPrinterStatusService.this, intent.getParcelableExtra("com.zebra.ds.webdriver.android.print.RESULT_RECEIVER"));
        }
    }
}
