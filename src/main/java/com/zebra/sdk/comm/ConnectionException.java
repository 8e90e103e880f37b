/*
 * Checked exception raised by connection methods; AbstractConnection wraps IOExceptions in it and
 * keeps the original as the cause.
 */
package com.zebra.sdk.comm;

/**
 * A failure to talk to a printer.
 */
public class ConnectionException extends Exception {
  private static final long serialVersionUID = 1L;

  public ConnectionException(String message) {
    super(message);
  }

  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
  }
}
