/*
 * Parses a connection description with one regular expression and makes a TcpConnection; null or
 * any text that does not match becomes a ConnectionException.
 */
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a connection from its description: "host", "host:port" or "TCP:host:port".
 */
public class ConnectionBuilderInternal {
  /**
   * Group 1 is the host (no colons or spaces), group 2 an optional port of up to five digits; the
   * TCP: prefix and the case of its letters are optional, so " tcp:printer1:6101 " gives host
   * printer1 and port 6101.
   */
  private static final Pattern TCP = Pattern.compile("^\\s*(?:TCP:)?([^:\\s]+)(?::(\\d{1,5}))?\\s*$", Pattern.CASE_INSENSITIVE);

  private ConnectionBuilderInternal() {
  }

  public static Connection build(String description) throws ConnectionException {
    Matcher matcher = description == null ? null : TCP.matcher(description);
    if (matcher == null || !matcher.matches()) {
      throw new ConnectionException("Cannot build a connection from " + description);
    }
    // No port in the text gives DEFAULT_ZPL_TCP_PORT; five digits at most keep parseInt from
    // overflowing.
    int port = matcher.group(2) == null ? TcpConnection.DEFAULT_ZPL_TCP_PORT : Integer.parseInt(matcher.group(2));
    return new TcpConnection(matcher.group(1), port);
  }
}
