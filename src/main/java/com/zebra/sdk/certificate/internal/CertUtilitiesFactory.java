/*
 * Static factory that cannot be instantiated. Each call builds a new CertificateHelper or
 * CertUtilities, so nothing is cached or shared between callers.
 */
package com.zebra.sdk.certificate.internal;

public class CertUtilitiesFactory {

    private CertUtilitiesFactory() {
        // prevent instantiation
    }

    public static CertificateHelperI getCertificateHelper() {
        return new CertificateHelper();
    }

    public static CertUtilitiesI getCertUtilities() {
        return new CertUtilities();
    }
}
