package com.zebra.sdk.comm;

/**
 * A status connection that logs what it writes.
 */
public interface StatusConnectionWithWriteLogging extends StatusConnection, ConnectionWithWriteLogging {
}
