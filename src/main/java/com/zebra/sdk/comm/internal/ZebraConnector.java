package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

/**
 * Makes the socket of one kind of link (network, Bluetooth, USB).
 */
public interface ZebraConnector {
  /** Returns a connected socket. */
  ZebraSocket open() throws ConnectionException;
}
