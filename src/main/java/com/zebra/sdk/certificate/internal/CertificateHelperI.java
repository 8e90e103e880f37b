/*
 * Declares the crypto-library-dependent steps: provider, subject common name and PEM output.
 * ZebraP12Info reaches the common-name lookup through CertUtilitiesFactory.getCertificateHelper().
 */
package com.zebra.sdk.certificate.internal;

import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public interface CertificateHelperI {
    
    Provider getCertificateProvider();
    
    String getCommonNameHelper(X509Certificate cert);
    
    void pemWriterHelper(PrivateKey key, StringWriter writer);
    
    void pemWriterHelper(Certificate cert, StringWriter writer);

}
