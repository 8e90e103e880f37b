/*
 * Exposes SpongyCastle (a Bouncy Castle build) through CertificateHelperI: it supplies a provider,
 * reads a certificate's subject common name, and writes keys or certificates as PEM text into a
 * caller's StringWriter. @SneakyThrows lets the library's checked exceptions escape undeclared, so
 * callers such as ZebraP12Info must catch them by type.
 */
package com.zebra.sdk.certificate.internal;

import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import lombok.SneakyThrows;

import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMWriter;

public class CertificateHelper implements CertificateHelperI {
    
    @Override
    public Provider getCertificateProvider() {
        return new BouncyCastleProvider();
    }

    @Override
    @SneakyThrows
    public String getCommonNameHelper(X509Certificate cert) {
        // Takes the first CN entry of the subject, so a certificate with no CN fails at index 0.
        return IETFUtils.valueToString(new JcaX509CertificateHolder(cert).getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }
    
    @Override
    @SneakyThrows
    public void pemWriterHelper(PrivateKey key, StringWriter writer) {
        PEMWriter pemWriter = new PEMWriter(writer);
        pemWriter.writeObject(key);
        // Closing flushes the buffered PEM text into the writer.
        pemWriter.close();
    }
    
    @Override
    @SneakyThrows
    public void pemWriterHelper(Certificate cert, StringWriter writer) {
        PEMWriter pemWriter = new PEMWriter(writer);
        pemWriter.writeObject(cert);
        pemWriter.close();
    }

}
