/*
 * Sends SGD getvar commands over a connection and reads back the quoted value.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.util.internal.StringUtilities;

import java.nio.charset.StandardCharsets;

/**
 * Set-Get-Do commands: printer settings by name.
 */
public class SGD {
  private SGD() {
  }

  /**
   * Sends {@code ! U1 getvar "setting"} and gives the printer's quoted reply without its quotes;
   * "" if no reply came within the connection's timeouts.
   */
  public static String GET(String setting, Connection connection) throws ConnectionException {
    byte[] command = ("! U1 getvar \"" + setting + "\"\r\n").getBytes(StandardCharsets.UTF_8);
    // The validator ends the wait as soon as two quote bytes have arrived, so a reply such as
    // "V1.0" in quotes finishes at its closing quote; otherwise the wait lasts up to the
    // connection's timeouts.
    byte[] reply = connection.sendAndWaitForValidResponse(command, connection.getMaxTimeoutForRead(),
        connection.getTimeToWaitForMoreData(), SGD::isQuotedReply);
    return StringUtilities.stripQuotes(new String(reply, StandardCharsets.UTF_8));
  }

  /**
   * Counts quote bytes anywhere in the data received so far, not only at its ends.
   */
  private static boolean isQuotedReply(byte[] data) {
    int quotes = 0;
    for (byte b : data) {
      quotes += b == '"' ? 1 : 0;
    }
    return quotes >= 2;
  }
}
