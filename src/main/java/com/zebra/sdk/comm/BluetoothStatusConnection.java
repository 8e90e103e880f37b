/*
 * A BluetoothConnection opened on the status channel instead of the printing channel. Only the
 * toString prefix differs; name and address handling are inherited.
 */
package com.zebra.sdk.comm;

/**
 * A connection to a printer's Bluetooth status channel, a service of its own next to the serial port.
 */
public class BluetoothStatusConnection extends BluetoothConnection implements StatusConnectionWithWriteLogging {

  public BluetoothStatusConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData) {
    super(macAddress, maxTimeoutForRead, timeToWaitForMoreData, ConnectionChannel.STATUS_CHANNEL);
  }

  @Override
  public String toString() {
    return "Bluetooth_STATUS:" + getMACAddress() + ":" + getFriendlyName();
  }
}
