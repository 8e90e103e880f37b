/*
 * Same as BluetoothConnection except for the connector, which is a
 * BluetoothInsecureZebraConnectorImpl always on the printing channel, with the address normalized
 * the same way. The one-argument constructor uses 5000 and 500 ms timeouts.
 */
package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.BluetoothHelper;
import com.zebra.sdk.comm.internal.BluetoothInsecureZebraConnectorImpl;

/**
 * A Bluetooth connection over an insecure RFCOMM link, which needs no authenticated pairing.
 */
public class BluetoothConnectionInsecure extends BluetoothConnection {

  public BluetoothConnectionInsecure(String macAddress) {
    this(macAddress, 5000, 500);
  }

  public BluetoothConnectionInsecure(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData) {
    super(macAddress, maxTimeoutForRead, timeToWaitForMoreData,
        new BluetoothInsecureZebraConnectorImpl(BluetoothHelper.formatMacAddress(macAddress), ConnectionChannel.PRINTING_CHANNEL));
  }
}
