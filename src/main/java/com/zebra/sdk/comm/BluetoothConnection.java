/*
 * Bluetooth printer connection on top of AbstractConnection. BluetoothHelper normalizes the MAC
 * address once, for both the stored field and the connector, and the connector opens the link on
 * the chosen channel. open then looks up the remote device's name through the default
 * BluetoothAdapter. That name, or the address while no name is known, is what toString and
 * getSimpleConnectionName show.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;

import com.zebra.sdk.comm.internal.BluetoothConnectionReestablisher;
import com.zebra.sdk.comm.internal.BluetoothHelper;
import com.zebra.sdk.comm.internal.BluetoothZebraConnectorImpl;
import com.zebra.sdk.comm.internal.ZebraConnector;

/**
 * A connection to a printer's Bluetooth serial port (secure RFCOMM).
 */
public class BluetoothConnection extends AbstractConnection {
  private final String macAddress;
  /**
   * Never null: open stores "" when the adapter knows no name.
   */
  private String friendlyName = "";

  /** The address as "12:34:56:78:9A:BC" (other forms of twelve hex digits are accepted). */
  public BluetoothConnection(String macAddress) {
    this(macAddress, 5000, 500);
  }

  public BluetoothConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData) {
    this(macAddress, maxTimeoutForRead, timeToWaitForMoreData, ConnectionChannel.PRINTING_CHANNEL);
  }

  BluetoothConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData, ConnectionChannel channel) {
    this(macAddress, maxTimeoutForRead, timeToWaitForMoreData,
        new BluetoothZebraConnectorImpl(BluetoothHelper.formatMacAddress(macAddress), channel));
  }

  /**
   * Lets subclasses supply their own connector, as BluetoothConnectionInsecure does for insecure
   * links.
   */
  BluetoothConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData, ZebraConnector connector) {
    this.macAddress = BluetoothHelper.formatMacAddress(macAddress);
    this.maxTimeoutForRead = maxTimeoutForRead;
    this.timeToWaitForMoreData = timeToWaitForMoreData;
    this.zebraConnector = connector;
  }

  /** Opens the link and takes the device's name as the friendly name. */
  @Override
  public void open() throws ConnectionException {
    // The socket is opened first. If that throws, the name lookup is skipped and friendlyName
    // keeps its previous value.
    super.open();
    String name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress).getName();
    friendlyName = name == null ? "" : name;
  }

  public String getMACAddress() {
    return macAddress;
  }

  /** The device's name, known once the connection has been opened; "" before. */
  public String getFriendlyName() {
    return friendlyName;
  }

  @Override
  public String getManufacturer() {
    return "";
  }

  /** Retries every retryInterval ms to open a new connection to the same address. */
  @Override
  public ConnectionReestablisher getConnectionReestablisher(long retryInterval) {
    return new BluetoothConnectionReestablisher(this, retryInterval);
  }

  /** The friendly name, or the address while no name is known. */
  @Override
  public String getSimpleConnectionName() {
    return friendlyName.isEmpty() ? macAddress : friendlyName;
  }

  @Override
  public String toString() {
    // Before open the name part is empty, so the text ends with a colon.
    return "Bluetooth:" + macAddress + ":" + friendlyName;
  }
}
