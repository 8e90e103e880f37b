/*
 * Adds one setter; in AbstractConnection, a later call replaces the earlier log stream, and null
 * turns logging off.
 */
package com.zebra.sdk.comm;

import java.io.OutputStream;

/**
 * A connection that copies every byte it writes to a log stream.
 */
public interface ConnectionWithWriteLogging extends Connection {
  void addWriteLogStream(OutputStream logStream);
}
