package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.BluetoothHelper;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.util.internal.RegexUtil;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.List;

/**
 * <p>A Bluetooth connection with separate printing and status channels.
 * 
 */
public class MultichannelBluetoothConnection extends MultichannelConnection {
  // Time in ms to wait after opening the printing channel before opening the status channel.
  private static final int STATUS_CHANNEL_OPEN_DELAY = 2 * 1000;

  /**
   * <p>Constructs a Bluetooth connection with the given media access control (MAC) address.</p>
   * <p>The MAC address will be a 12 character string with two characters between each octet.<br/>
   * For example: "12:34:56:78:9A:BC".</p>
   *
   * @param macAddress	The MAC address of the printer being connected to.
   */
  public MultichannelBluetoothConnection(String macAddress) {
    // Defaults of 5000 ms max timeout and 500 ms wait for more data, applied to both channels.
    this(macAddress, 5000, 500);
  }

  /**
   * <p>Constructs a Bluetooth connection with the given media access control (MAC) address.</p>
   * <p>The MAC address will be a 12 character string with two characters between each octet.<br/>
   * For example: "12:34:56:78:9A:BC".</p>
   *
   * @param macAddress	The MAC address of the printer being connected to.
   * @param maxTimeout	Max time to wait for a response.
   * @param timeToWait	Time to wait for more data.
   */
  public MultichannelBluetoothConnection(String macAddress, int maxTimeout, int timeToWait) {
    // Both channels get the same timeouts. Use the five-argument constructor to set them
    // separately.
    this(macAddress, maxTimeout, timeToWait, maxTimeout, timeToWait);
  }

  /**
   * <p>Constructs a Bluetooth connection with the given mac address.</p>
   * <p>The mac address will be a 12 character string with two characters between each octet.<br/>
   * For example: "12:34:56:78:9A:BC".</p>
   *
   * @param macAddress          The MAC address of the printer being connected to.
   * @param printingMaxTimeout  The max timeout in ms for I/O with the printing channel.
   * @param printingTimeToWait  The time to wait for more data with the printing channel.
   * @param statusMaxTimeout    The max timeout in ms for I/O with the status channel.
   * @param statusTimeToWait    The time to wait for more data with the status channel.
   */
  public MultichannelBluetoothConnection(String macAddress, int printingMaxTimeout, int printingTimeToWait,
      int statusMaxTimeout, int statusTimeToWait) {
    init(macAddress, printingMaxTimeout, printingTimeToWait, statusMaxTimeout, statusTimeToWait);
  }

  /**
   * <p>Constructs a connection from connection data holding a media access control (MAC) address.</p>
   * <p>The MAC address will be a 12 character string with two characters between each octet.<br/>
   * For example: "12:34:56:78:9A:BC".</p>
   *
   * @param settings	A connection string for a Bluetooth multichannel connection.
   * @throws NotMyConnectionDataException If the connection data does not match a Bluetooth multichannel connection.
   */
  protected MultichannelBluetoothConnection(ConnectionInfo settings) throws NotMyConnectionDataException {
    String rawSettings = settings.getMyData();
    // First form: an optional "BT_MULTI:" prefix, then six colon-separated hex pairs. A match is
    // expected to give three entries, with the address at index 2.
    List<String> matches = RegexUtil.getMatches("^\\s*(" + getConnectionBuilderPrefix()
        + ":)?([a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2})\\s*$", rawSettings);
    if (matches.size() != 3) {
      // Second form: key-value data. Index 2 is the text between "mB=" and the next "&".
      matches = RegexUtil.getMatches("(.*)mB=(.*?)&(.*)", rawSettings);
      if (matches.isEmpty()) {
        // Third form: an optional prefix, then any run of characters with no colon in it.
        matches = RegexUtil.getMatches("^\\s*(" + getConnectionBuilderPrefix() + ":)?([^:]+)\\s*$",
            rawSettings);
        if (matches.isEmpty()) {
          throw new NotMyConnectionDataException("Bluetooth Connection doesn't understand " + rawSettings);
        }
      }
    }
    // Index 2 holds the address in all three forms.
    String mac = matches.get(2);
    mac = BluetoothHelper.formatMacAddress(mac);
    // Addresses built from connection data always get the default timeouts.
    init(mac, 5000, 500, 5000, 500);
  }

  /**
   * Both channels point at the same address. The printing channel lives in raw and the status
   * channel in settings.
   */
  private void init(String macAddr, int printingMaxTimeout, int printingTimeToWait, int statusMaxTimeout, int statusTimeToWait) {
    raw = new BluetoothConnection(macAddr, printingMaxTimeout, printingTimeToWait);
    settings = new BluetoothStatusConnection(macAddr, statusMaxTimeout, statusTimeToWait);
  }

  @Override
  public void close() throws ConnectionException {
    // Status is closed before printing, the reverse of the order in open. The base class closes
    // printing first.
    settings.close();
    raw.close();
  }

  protected String getConnectionBuilderPrefix() {
    return "BT_MULTI";
  }

  @Override
  public String getSimpleConnectionName() {
    return raw.getSimpleConnectionName();
  }

  @Override
  public void open() throws ConnectionException {
    // Unlike the base class, this waits between the two opens. As there, failures are swallowed
    // and the call succeeds if either channel opened.
    boolean opened = false;
    try {
      openPrintingChannel();
      opened = true;
    } catch (ConnectionException e) {}
    // The two-second delay runs even when the printing channel failed to open.
    Sleeper.sleep(STATUS_CHANNEL_OPEN_DELAY);
    try {
      openStatusChannel();
      opened = true;
    } catch (ConnectionException e) {}
    if (!opened) {
      throw new ConnectionException("Could not open connection");
    }
  }

  @Override
  public String toString() {
    return "Bluetooth_MULTI:" + ((BluetoothConnection)raw).getMACAddress() + ":" + ((BluetoothConnection)raw).getFriendlyName();
  }
}
