/*
 * Checks ZebraP12Info against the PKCS#12 keystore that TestCerts supplies: what it reports about
 * aliases, names, dates and the key, and the exact messages of the ZebraCertificateException it
 * throws for a bad alias, key password or file.
 */
package com.zebra.sdk.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ZebraP12InfoTest {

    /**
     * Each call reads a fresh stream over the keystore bytes, so every test starts from its own
     * instance.
     */
    private static ZebraP12Info open() throws Exception {
        return new ZebraP12Info(new ByteArrayInputStream(TestCerts.p12()), TestCerts.PASSWORD);
    }

    @Test
    public void answersAboutTheKeystore() throws Exception {
        ZebraP12Info info = open();
        assertEquals(Collections.singletonList(TestCerts.ALIAS), info.getAliases());
        assertEquals("Printer Client", info.getCertificateCommonName());
        assertEquals("Test CA", info.getCaCommonName(TestCerts.ALIAS));
        assertEquals(TestCerts.CLIENT.getNotAfter(), info.getCertificateExpirationDate());
        assertEquals(TestCerts.CA.getNotAfter(), info.getCaExpirationDate());
        // The issuer comes back as a full distinguished name, while getCaCommonName gives only the
        // CN part.
        assertEquals("CN=Test CA", info.getCertificateIssuer());
        assertEquals("RSA", info.getPrivateKeyAlgorithm(TestCerts.PASSWORD));
    }

    @Test
    public void unknownAliasIsRefused() throws Exception {
        ZebraCertificateException e = assertThrows(ZebraCertificateException.class, () -> open().getCaContent("other"));
        assertEquals("The provided alias \"other\" was not found in the provided keystore.", e.getMessage());
    }

    @Test
    public void wrongKeyPasswordIsRefused() throws Exception {
        // The keystore password is correct; only the second argument, the key password, is wrong.
        ZebraCertificateException e = assertThrows(ZebraCertificateException.class,
                () -> open().getEncryptedPrivateKeyContent(TestCerts.PASSWORD, "wrong"));
        assertEquals("Could not recover the key from the provided certificate keystore.", e.getMessage());
    }

    @Test
    public void truncatedKeystoreIsRefusedAsInvalid() throws Exception {
        // Keeping only the first 100 bytes makes the constructor itself fail.
        ZebraCertificateException e = assertThrows(ZebraCertificateException.class,
                () -> new ZebraP12Info(new ByteArrayInputStream(Arrays.copyOf(TestCerts.p12(), 100)), TestCerts.PASSWORD));
        assertEquals("The provided certificate file was invalid.", e.getMessage());
    }

    @Test
    public void caContentHoldsTheCaOnly() throws Exception {
        // The no-alias form must give the CA certificate's PEM alone, without the client
        // certificate.
        assertEquals(TestCerts.pem(TestCerts.CA), open().getCaContent());
    }
}
