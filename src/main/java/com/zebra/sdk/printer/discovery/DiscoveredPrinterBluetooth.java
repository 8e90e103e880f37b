/*
 * Describes a printer found over Bluetooth. The constructor stores the address, and the announced
 * name when one is given, in the discovery data. getConnection opens a Bluetooth link to that same
 * address.
 */
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;

/**
 * A Bluetooth printer: its MAC address and the name it announces, kept as FRIENDLY_NAME and
 * SYSTEM_NAME.
 */
public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {
    public final String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;
        discoveryDataMap.put("ADDRESS", address);
        // A null name leaves FRIENDLY_NAME and SYSTEM_NAME out of the map rather than storing
        // null.
        if (friendlyName != null) {
            discoveryDataMap.put("FRIENDLY_NAME", friendlyName);
            discoveryDataMap.put("SYSTEM_NAME", friendlyName);
        }
    }

    @Override
    public Connection getConnection() {
        return new BluetoothConnection(address);
    }
}
