package com.zebra.sdk.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;
import org.spongycastle.util.encoders.Base64;

public class CertificateParserTest {

    private static ZebraCertificateInfo parse(byte[] bytes, String password) {
        return CertificateParser.parseCertificate(new ByteArrayInputStream(bytes), null, password);
    }

    private static X509Certificate read(String pem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes()));
    }

    @Test
    public void pemIsSplitIntoKeyClientAndCa() throws Exception {
        String pem = "Bag Attributes: junk\n" + TestCerts.pem(TestCerts.CLIENT_KEYS.getPrivate(), TestCerts.CA, TestCerts.CLIENT);
        ZebraCertificateInfo info = parse(pem.getBytes(), null);
        assertTrue(info.privateKey.startsWith("-----BEGIN RSA PRIVATE KEY-----\r\n"));
        assertEquals(TestCerts.CLIENT, read(info.clientCertificate));
        assertEquals(1, info.caCertificates.size());
        assertEquals(TestCerts.CA, read(info.caCertificates.get(0)));
    }

    @Test
    public void derCertificateAndDerKeyAreRecognised() throws Exception {
        ZebraCertificateInfo cert = parse(TestCerts.CLIENT.getEncoded(), null);
        assertEquals(TestCerts.CLIENT, read(cert.clientCertificate));
        assertNull(cert.privateKey);

        // a stream that has only part of its content available at first
        byte[] der = TestCerts.CLIENT.getEncoded();
        InputStream parts = new SequenceInputStream(new ByteArrayInputStream(der, 0, 10), new ByteArrayInputStream(der, 10, der.length - 10));
        assertEquals(TestCerts.CLIENT, read(CertificateParser.parseCertificate(parts, null, null).clientCertificate));

        ZebraCertificateInfo key = parse(TestCerts.CLIENT_KEYS.getPrivate().getEncoded(), null);
        assertTrue(key.privateKey.contains("-----BEGIN RSA PRIVATE KEY-----"));
        assertNull(key.clientCertificate);
    }

    @Test
    public void p12GivesClientKeyAndCaChain() throws Exception {
        ZebraCertificateInfo info = parse(TestCerts.p12(), TestCerts.PASSWORD);
        assertEquals(TestCerts.CLIENT, read(info.clientCertificate));
        assertEquals(TestCerts.pem(TestCerts.CLIENT_KEYS.getPrivate()), info.privateKey);
        assertEquals(1, info.caCertificates.size());
        assertEquals(TestCerts.CA, read(info.caCertificates.get(0)));
    }

    @Test
    public void p12WithWrongPasswordIsRefused() throws Exception {
        try {
            parse(TestCerts.p12(), "wrong");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ZebraCertificateException);
            assertEquals("The provided password was incorrect.", e.getMessage());
        }
    }

    @Test
    public void pkcs7PemYieldsItsCertificates() throws Exception {
        byte[] p7 = CertificateFactory.getInstance("X.509")
                .generateCertPath(Arrays.asList(TestCerts.CLIENT, TestCerts.CA)).getEncoded("PKCS7");
        String pem = "-----BEGIN PKCS7-----\n" + Base64.toBase64String(p7).replaceAll("(.{64})", "$1\n") + "\n-----END PKCS7-----\n";
        ZebraCertificateInfo info = parse(pem.getBytes(), null);
        assertEquals(TestCerts.CLIENT, read(info.clientCertificate));
        assertEquals(TestCerts.CA, read(info.caCertificates.get(0)));
    }
}
