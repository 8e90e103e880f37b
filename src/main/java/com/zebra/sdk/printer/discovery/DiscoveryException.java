/*
 * Checked exception for a printer search that cannot begin; it can carry the underlying cause.
 */
package com.zebra.sdk.printer.discovery;

/**
 * A printer search could not be started.
 */
public class DiscoveryException extends Exception {

    public DiscoveryException(String message) {
        super(message);
    }

    public DiscoveryException(String message, Throwable cause) {
        super(message, cause);
    }
}
