/*
 * Plain holder with public mutable fields. privateKey and clientCertificate start null, while the
 * CA list starts empty so entries can be appended to it directly.
 */
package com.zebra.sdk.certificate;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a certificate file as PEM strings, filled by {@link CertificateParser}.
 */
public class ZebraCertificateInfo {
    public String privateKey;
    public String clientCertificate;
    public List<String> caCertificates = new ArrayList<String>();
}
