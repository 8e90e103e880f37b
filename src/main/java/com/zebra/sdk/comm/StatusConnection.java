package com.zebra.sdk.comm;

/**
 * A connection to a printer's status channel, which takes queries but not label data.
 */
public interface StatusConnection extends Connection {
}
