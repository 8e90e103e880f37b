/*
 * Implements CertUtilitiesI over a java.security KeyStore: the chain, certificate, private key and
 * CA certificates are looked up by alias and written to an OutputStream as US-ASCII PEM text.
 * Every PEM string is first produced by CertUtilitiesFactory's CertificateHelper.pemWriterHelper
 * into a StringWriter. Missing entries become ZebraCertificateException, and the methods marked
 * @SneakyThrows let checked exceptions escape without declaring them.
 */
package com.zebra.sdk.certificate.internal;

import com.zebra.sdk.certificate.ZebraCertificateException;
import com.zebra.sdk.util.internal.CertificateInfo;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import lombok.SneakyThrows;

/**
 * Reads certificates and keys out of a pkcs12 keystore as PEM text. Members no caller uses
 * are not supported.
 */
public class CertUtilities implements CertUtilitiesI {

    @Override
    public void save(CertificateInfo csrInfo, KeyPair keypair, String p12Password, String keyPassword, String p12FileName,
                     int validityPeriodInDays, String country, String state, String organization) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] getCertificateChain(String alias, KeyStore keyStore) throws ZebraCertificateException {
        Certificate[] chain;
        try {
            // KeyStore raises KeyStoreException when it has not been loaded.
            chain = keyStore.getCertificateChain(alias);
        } catch (KeyStoreException e) {
            throw new ZebraCertificateException("The certificate file was not valid.", e);
        }
        // A null chain means the alias is unknown or does not name a key entry. Turning it into an
        // exception means callers such as getCaFromPkcs12Keystore never index a null array.
        if (chain == null) {
            throw new ZebraCertificateException("No certificate chain was found for alias \"" + alias + "\".");
        }
        return chain;
    }

    @Override
    public String convertDerKeyToPemKey(byte[] derKeyData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String convertDerCertToPemCert(byte[] derCertData) throws ZebraCertificateException {
        try {
            // The X.509 factory parses the bytes; malformed input surfaces as CertificateException
            // and is rewrapped with a fixed message.
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(derCertData));
            return toPem(cert);
        } catch (CertificateException e) {
            throw new ZebraCertificateException("The certificate could not be converted to PEM.", e);
        }
    }

    @Override
    @SneakyThrows
    public void getCertificateFromPkcs12Keystore(String alias, OutputStream outStream, KeyStore keyStore) {
        // PEM text is ASCII, so US_ASCII encodes it byte for byte. @SneakyThrows lets the stream's
        // IOException pass out undeclared.
        outStream.write(toPem(keyStore.getCertificate(alias)).getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @SneakyThrows
    public void getPrivateKeyFromPkcs12Keystore(String alias, String keyPass, String p12Pass, OutputStream outStream, KeyStore keyStore) {
        StringWriter writer = new StringWriter();
        // The key comes from getPrivateKey using keyPass, so a missing key fails there before
        // anything is written to outStream.
        CertUtilitiesFactory.getCertificateHelper().pemWriterHelper(getPrivateKey(alias, keyPass, keyStore), writer);
        outStream.write(writer.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @SneakyThrows
    public void getCaFromPkcs12Keystore(String alias, OutputStream outStream, KeyStore keyStore) {
        // everything after the leaf certificate; writes nothing when the chain holds no CA
        Certificate[] chain = getCertificateChain(alias, keyStore);
        // Starting at 1 skips the leaf; for a three-entry chain, entries 1 and 2 are written back
        // to back in chain order.
        for (int i = 1; i < chain.length; i++) {
            outStream.write(toPem(chain[i]).getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Override
    public KeyPair getKeyPair() {
        throw new UnsupportedOperationException();
    }

    @Override
    @SneakyThrows
    public PrivateKey getPrivateKey(String alias, String password, KeyStore keystore) {
        // A null password is passed as an empty char array. If the alias holds a key that is not a
        // PrivateKey, the cast throws ClassCastException.
        PrivateKey key = (PrivateKey) keystore.getKey(alias, password == null ? new char[0] : password.toCharArray());
        // getKey returns null for an unknown alias; that case becomes ZebraCertificateException,
        // which @SneakyThrows lets out undeclared.
        if (key == null) {
            throw new ZebraCertificateException("No private key was found for alias \"" + alias + "\".");
        }
        return key;
    }

    @Override
    public Certificate getCertificate(String dname) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] createCertChain(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createP12File(PrivateKey privateKey, Certificate[] certificateChain, String password, String alias) {
        throw new UnsupportedOperationException();
    }

    /**
     * A new helper is fetched from the factory on each call, and the PEM text is collected in a
     * StringWriter before being returned.
     */
    private static String toPem(Certificate cert) {
        StringWriter writer = new StringWriter();
        CertUtilitiesFactory.getCertificateHelper().pemWriterHelper(cert, writer);
        return writer.toString();
    }
}
