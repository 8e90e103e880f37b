package com.zebra.ds.webdriver.android.event;

import androidx.appcompat.app.AppCompatActivity;

/**
 *
 * Used when the User needs to be prompted to connect the device
 * with a printer
 *
 */
public class ShowConnectionDialogEvent {

    private boolean isBluetoothPrinter = false;

    private AppCompatActivity activity;

    /**
     * False means the printer is not a Bluetooth one. The activity is held by reference and stays
     * reachable with the event.
     */
    public ShowConnectionDialogEvent(AppCompatActivity activity, boolean isBluetoothPrinter) {
        this.activity = activity;
        this.isBluetoothPrinter = isBluetoothPrinter;

    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public boolean isBluetoothPrinter() {
        return isBluetoothPrinter;
    }

}
