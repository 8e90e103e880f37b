/*
 * Static Base64 decoding that delegates to the spongycastle encoder; the private constructor
 * prevents instances.
 */
package com.zebra.sdk.util.internal;

public class Base64 {

    private Base64() {
        // prevent instantiation
    }

    /** Decodes Base64 text; line breaks and other whitespace are skipped. */
    public static byte[] decode(String data) {
        return org.spongycastle.util.encoders.Base64.decode(data);
    }
}
