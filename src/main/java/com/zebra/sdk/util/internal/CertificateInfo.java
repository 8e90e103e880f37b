package com.zebra.sdk.util.internal;

/**
 * Details for a certificate signing request; only named by CertUtilitiesI.save.
 */
public class CertificateInfo {
}
