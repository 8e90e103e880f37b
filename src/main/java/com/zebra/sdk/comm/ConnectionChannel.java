/*
 * Chooses which Bluetooth service a connection opens: label printing or status queries.
 */
package com.zebra.sdk.comm;

/**
 * The channels of a multichannel printer.
 */
public enum ConnectionChannel {
  PRINTING_CHANNEL, STATUS_CHANNEL
}
