/*
 * Checked exception for certificate failures, with one constructor for a message alone and one for
 * a message plus the underlying cause.
 */
package com.zebra.sdk.certificate;

public class ZebraCertificateException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZebraCertificateException(String message) {
        super(message);
    }

    public ZebraCertificateException(String message, Throwable cause) {
        super(message, cause);
    }
}
