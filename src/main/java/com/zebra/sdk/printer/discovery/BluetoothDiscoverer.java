/*
 * Runs one Bluetooth discovery pass and reports printers to a DiscoveryHandler. findPrinters
 * checks the adapter, registers a receiver for device-found and discovery-finished broadcasts,
 * then starts discovery; the receiver filters devices by class, drops repeated addresses and
 * unregisters itself when discovery ends. The call returns right away, and results come later
 * through the handler.
 */
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds Bluetooth printers through the adapter's device discovery. Results arrive on the main
 * thread, as the adapter's broadcasts do.
 */
public class BluetoothDiscoverer {
    /** Minor class bit of an imaging device that prints. */
    private static final int PRINTER_BIT = 0x80;

    /**
     * Reports each printer found once, as a DiscoveredPrinterBluetooth named as the device names
     * itself, and calls discoveryFinished when the adapter reports that discovery has finished.
     *
     * @throws DiscoveryException when there is no enabled adapter or discovery cannot start
     */
    public static void findPrinters(Context context, final DiscoveryHandler handler) throws DiscoveryException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new DiscoveryException("Bluetooth is off or missing");
        }
        // Registering and unregistering through the same application context keeps the two calls
        // paired.
        final Context app = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // Lives as long as this receiver, so each call to findPrinters starts with no
            // addresses seen.
            final Set<String> found = new HashSet<>();

            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // found.add is false for an address already seen, so each printer is reported
                    // only once, however many times the adapter finds it.
                    if (device != null && isPrinter(device.getBluetoothClass()) && found.add(device.getAddress())) {
                        handler.foundPrinter(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
                    }
                } else {
                    // The filter lets only the finished action reach this branch, and
                    // unregistering first means no later broadcast reaches the handler after
                    // discoveryFinished.
                    app.unregisterReceiver(this);
                    handler.discoveryFinished();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before discovery starts so that no early broadcast is missed.
        app.registerReceiver(receiver, filter);
        if (!adapter.startDiscovery()) {
            // Unregistering here keeps a failed start from leaving the receiver registered.
            app.unregisterReceiver(receiver);
            throw new DiscoveryException("Bluetooth discovery did not start");
        }
    }

    static boolean isPrinter(BluetoothClass deviceClass) {
        // A device counts as a printer when its major class is IMAGING and its full device class
        // has PRINTER_BIT set; a null class is rejected.
        return deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
                && (deviceClass.getDeviceClass() & PRINTER_BIT) != 0;
    }
}
