/*
 * Shared base for reestablishers: it holds the connection and retry interval that subclasses read,
 * and a polling loop that reopens a connection until the printer answers an SGD query or
 * ONLINE_TIMEOUT passes.
 */
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.concurrent.TimeoutException;

/**
 * Common part of the reestablishers: waiting for a printer that went away (e.g. rebooting) to
 * answer again.
 */
public abstract class ConnectionReestablisherBase {
  /** How long a printer gets to come back, in ms. */
  static final long ONLINE_TIMEOUT = 2 * 60 * 1000;

  /**
   * Protected and not final, so subclasses read it directly, as the USB reestablisher does.
   */
  protected Connection zebraPrinterConnection;
  protected long retryInterval;

  protected ConnectionReestablisherBase(Connection connection, long retryInterval) {
    this.zebraPrinterConnection = connection;
    this.retryInterval = retryInterval;
  }

  /**
   * Opens the connection and asks for appl.name every retryInterval ms until the printer answers;
   * the connection is left open and the answer (the firmware version) returned.
   *
   * @throws TimeoutException if the printer did not answer within ONLINE_TIMEOUT.
   */
  protected String waitForPrinterToComeOnlineViaSgdAndGetFwVer(Connection connection) throws TimeoutException {
    // The deadline is fixed once; the do-while makes at least one attempt even when the timeout is
    // short.
    long end = System.currentTimeMillis() + ONLINE_TIMEOUT;
    do {
      try {
        connection.open();
        String firmwareVersion = SGD.GET("appl.name", connection);
        // SGD.GET gives "" when no quoted reply came in time, so an empty answer counts as not
        // back yet.
        if (!firmwareVersion.isEmpty()) {
          return firmwareVersion;
        }
      } catch (ConnectionException e) {
        // not back yet
      }
      // Closing after a failed attempt lets the next open start fresh; on success the loop returns
      // before this, leaving the connection open for the caller.
      try {
        connection.close();
      } catch (ConnectionException e) {
        // the link was already gone
      }
      // The sleep comes before the deadline check, so with retryInterval 1000 the loop makes at
      // most about 120 attempts and may overrun the deadline by up to one interval plus the time
      // an attempt takes.
      Sleeper.sleep(retryInterval);
    } while (System.currentTimeMillis() < end);
    throw new TimeoutException("The printer did not come back online within " + ONLINE_TIMEOUT + " ms");
  }
}
