/*
 * Holds three flags fixed at construction, plus one live check of the Bluetooth radio that is read
 * fresh on every call rather than stored.
 */
package com.zebra.ds.webdriver.android;

import android.bluetooth.BluetoothAdapter;

/**
 * Outcome of selecting a printer, as the error dialog needs it.
 */
public class PrinterConnectionResult {
    private final boolean bluetooth;
    private final boolean connected;
    private final boolean supported;

    public PrinterConnectionResult(boolean isBluetooth, boolean connected, boolean supported) {
        this.bluetooth = isBluetooth;
        this.connected = connected;
        this.supported = supported;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isPrinterSupported() {
        return supported;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    /**
     * The radio counts as allowed when the device has an adapter and it is switched on.
     */
    public boolean isBluetoothRadioAllowed() {
        // getDefaultAdapter returns null on a device without Bluetooth, which the null check turns
        // into false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
