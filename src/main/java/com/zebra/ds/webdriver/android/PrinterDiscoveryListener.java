/*
 * Receives discovery callbacks for a SelectedPrinterTask and writes the outcome into the task's
 * fields. The first acceptable printer becomes connectedPrinter, and the finished flag is raised
 * either on a match or when discovery ends.
 */
package com.zebra.ds.webdriver.android;

import android.util.Log;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

/*
 * Implementation of DiscoveryHandler used to listen for discovery events of the printer task
 */
class PrinterDiscoveryListener implements DiscoveryHandler
{
    final SelectedPrinterTask task;

    PrinterDiscoveryListener(final SelectedPrinterTask parent) {
        this.task = parent;
    }

    @Override
    public void discoveryError(final String message) {
        Log.e("SELECTED_PNTR_TASK", "Discovery error:" + message);
    }

    @Override
    public void discoveryFinished() {
        task.finished = true;
    }

    @Override
    public void foundPrinter(final DiscoveredPrinter printer)
    {
        // A found printer is accepted when its serial matches the target's, or when the target has
        // no SERIAL_NUMBER key at all, in which case the first printer found wins. Printers loaded
        // by PrinterStore always carry that key, even when it is empty.
        if (task.hasSameSerial(printer) || !task.printer.getDiscoveryDataMap().containsKey("SERIAL_NUMBER")) {
            task.connectedPrinter = printer;

            // Copies the target's stored SYSTEM_NAME onto the found printer, replacing whatever
            // discovery reported.
            if (task.printer.getDiscoveryDataMap().containsKey("SYSTEM_NAME")) {
                task.connectedPrinter.getDiscoveryDataMap().put("SYSTEM_NAME", task.printer.getDiscoveryDataMap().get("SYSTEM_NAME"));
            }
            task.finished = true;
        }
    }
}
