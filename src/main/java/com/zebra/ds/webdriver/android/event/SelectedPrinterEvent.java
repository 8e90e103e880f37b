package com.zebra.ds.webdriver.android.event;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

/**
 * Event notifying that a printer has been selected, whether it could be
 * connected and whether it is supported
 */
public class SelectedPrinterEvent {

    /**
     * Every field except groupClicked is set once by the constructor and only read afterwards.
     */
    private DiscoveredPrinter selectedPrinter;
    //whether printer was connected
    private boolean connectionResult = false;
    // and whether it's supported
    private boolean isPrinterSupported = false;
    private AppCompatActivity activity;
    private int groupClicked = 0;

    /**
     * Connection and support are reported separately, so a printer can connect and still be
     * unsupported. The event holds a reference to the activity, which stays reachable for as long
     * as the event does.
     */
    public SelectedPrinterEvent(AppCompatActivity activity, DiscoveredPrinter selectedPrinter, boolean connectionResult, boolean isPrinterSupported) {
        this.selectedPrinter = selectedPrinter;
        this.connectionResult = connectionResult;
        this.isPrinterSupported = isPrinterSupported;
        this.activity = activity;
    }

    /**
     * @return the activity
     */
    public AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * @return the connectionResult
     */
    public boolean getConnectionResult() {
        return connectionResult;
    }

    /**
     * @return the selectedPrinter
     */
    public DiscoveredPrinter getSelectedPrinter() {
        return selectedPrinter;
    }


    public boolean isPrinterSupported() {
        return isPrinterSupported;
    }


}
