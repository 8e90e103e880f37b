package com.zebra.sdk.certificate;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/** A CA and a client certificate signed by it, made once for the certificate tests. */
final class TestCerts {
    static final String ALIAS = "client";
    static final String PASSWORD = "secret";
    static final KeyPair CA_KEYS = keys(), CLIENT_KEYS = keys();
    static final X509Certificate CA = cert("CN=Test CA", "CN=Test CA", CA_KEYS, CA_KEYS, true, 2);
    static final X509Certificate CLIENT = cert("CN=Test CA", "CN=Printer Client", CLIENT_KEYS, CA_KEYS, false, 1);

    private TestCerts() {
    }

    static byte[] p12() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry(ALIAS, CLIENT_KEYS.getPrivate(), PASSWORD.toCharArray(), new Certificate[] {CLIENT, CA});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, PASSWORD.toCharArray());
        return out.toByteArray();
    }

    static String pem(Object... objects) throws Exception {
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(sw)) {
            for (Object o : objects) {
                writer.writeObject(o);
            }
        }
        return sw.toString();
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            return gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static X509Certificate cert(String issuer, String subject, KeyPair subjectKeys, KeyPair issuerKeys,
                                        boolean ca, int days) {
        try {
            long now = System.currentTimeMillis();
            X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
                    new Date(now - 60000), new Date(now + days * 86400000L), new X500Name(subject), subjectKeys.getPublic());
            if (ca) {
                b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            }
            return new JcaX509CertificateConverter().getCertificate(
                    b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
