/*
 * Reads certificate material from a stream into a ZebraCertificateInfo holding a client
 * certificate, a private key and CA certificates. PKCS7 armor is removed and base64-decoded first.
 * The parser then tries PEM text, X.509 data, a DER PKCS#8 RSA key and finally a PKCS#12 keystore,
 * stopping at the first that claims the input. Every PEM string it stores has its line endings
 * made CRLF. Certificates go to the client or CA slot by their basic constraints.
 */
package com.zebra.sdk.certificate;

import com.zebra.sdk.certificate.internal.CertUtilitiesFactory;
import com.zebra.sdk.certificate.internal.CertUtilitiesI;
import com.zebra.sdk.util.internal.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class CertificateParser {
    /**
     * Lazy quantifiers with DOTALL make each BEGIN/END block match on its own, even when several
     * blocks share one text.
     */
    private static final String PEM_PATTERN = "(-----BEGIN .*?-----.*?-----END .*?-----)";
    /**
     * Matches both RSA PRIVATE KEY and PRIVATE KEY blocks, but not ENCRYPTED PRIVATE KEY.
     */
    private static final String PRIVATE_KEY_PATTERN =
            "(-----BEGIN( RSA)? PRIVATE KEY-----.*?-----END( RSA)? PRIVATE KEY-----)";
    private static final String CERTIFICATE_PATTERN =
            "(-----BEGIN CERTIFICATE-----.*?-----END CERTIFICATE-----)";

    private CertificateParser() {
        // prevent instantiation
    }

    /**
     * The fileName is used as the keystore alias in the PKCS#12 path; if it is null, the first
     * alias is used.
     */
    public static ZebraCertificateInfo parseCertificate(InputStream sourceStream, String fileName, String password) {
        try {
            byte[] inBytes = IOUtils.toByteArray(sourceStream);

            // Runs before the text view is built, so base64 PKCS7 content reaches the binary
            // parsers already decoded.
            inBytes = stripPkcs7OpenSSLHeader(inBytes);
            String cert = new String(inBytes);

            ZebraCertificateInfo info = new ZebraCertificateInfo();
            // Each later parser runs only if the one before returned false. The PKCS#12 step is
            // the last resort, and its exceptions reach the caller.
            if (!parseAsPem(info, cert)) {
                if (!parseAsCertificate(inBytes, info)) {
                    if (!parseAsDerPrivateKey(inBytes, info)) {
                        parseAsP12(inBytes, info, fileName, password);
                    }
                }
            }

            return info;

        } catch (Throwable ex) {
                // Any throwable, checked or not, leaves unchanged and unwrapped.
                throw rethrow(ex);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original object is thrown without a wrapper.
        throw (T) thrown;
    }

    private static Matcher getMatcher(final String regex, final String text) {
        // DOTALL lets the match cross line breaks inside a block.
        return Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE).matcher(text);
    }

    private static String getPrivateKeyFromPem(String cert) {
        Matcher matcher = getMatcher(PRIVATE_KEY_PATTERN, cert);

        String privateKey = null;
        // Only the first key block is kept; without a match the key stays null.
        if (matcher.find()) {
            privateKey = matcher.group(0);
            // Turning CRLF into LF first keeps existing CRLFs from doubling. For example a\r\nb\nc
            // becomes a\nb\nc and then a\r\nb\r\nc.
            privateKey = privateKey.replace("\r\n", "\n").replace("\n", "\r\n");
        }

        return privateKey;
    }

    private static boolean parseAsCertificate(byte[] inBytes, ZebraCertificateInfo info) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509",
                    CertUtilitiesFactory.getCertificateHelper().getCertificateProvider());
            // One input may hold several certificates, and each is written back out as PEM before
            // it is sorted.
            Iterator<? extends Certificate> certs = cf.generateCertificates(new ByteArrayInputStream(inBytes)).iterator();

            while (certs.hasNext()) {
                StringWriter sw = new StringWriter();
                CertUtilitiesFactory.getCertificateHelper()
                                    .pemWriterHelper(certs.next(), sw);
                String cert = sw.toString();
                cert = cert.replace("\r\n", "\n").replace("\n", "\r\n");
                addCertificate(info, cf, cert);
            }

            return true;

        } catch (CertificateException ce) {
            // A parse failure means "not this format", so the caller moves on to the next parser.
            return false;
        }
    }

    private static boolean parseAsDerPrivateKey(byte[] inBytes, ZebraCertificateInfo info) {
        // The raw bytes are treated as an unencrypted PKCS#8 key and tried as RSA only; any
        // failure returns false.
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(inBytes);
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = kf.generatePrivate(spec);
            StringWriter sw = new StringWriter();
            CertUtilitiesFactory.getCertificateHelper().pemWriterHelper(privateKey, sw);
            info.privateKey = sw.toString();
            info.privateKey = info.privateKey.replace("\r\n", "\n").replace("\n", "\r\n");
            return true;

        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean parseAsPem(ZebraCertificateInfo info, String cert) {
        // Any BEGIN marker commits to PEM and returns true, even if no key or certificate is then
        // found.
        if (cert.contains("-----BEGIN")) {
            cert = stripExtraInfo(cert);
            info.privateKey = getPrivateKeyFromPem(cert);
            processPemCertificates(info, cert);
            return true;

        } else {
            return false;
        }
    }

    private static void parseAsP12(byte[] inBytes, ZebraCertificateInfo info, String alias, String password)
            throws ZebraCertificateException, KeyStoreException, CertificateEncodingException {
        // The same password opens the keystore and is passed as both arguments when the key
        // content is exported.
        ZebraP12Info p12info = new ZebraP12Info(new ByteArrayInputStream(inBytes), password);
        info.clientCertificate = p12info.getCertificateContent();
        info.privateKey = p12info.getEncryptedPrivateKeyContent(password, password);

        CertUtilitiesI certUtils = CertUtilitiesFactory.getCertUtilities();
        Certificate[] chain = certUtils.getCertificateChain(
                alias != null ? alias : p12info.getKeyStore().aliases().nextElement(),
                p12info.getKeyStore());
        // The loop starts at 1 because entry 0 of the chain is the client certificate, already
        // stored above.
        for (int i = 1; i < chain.length; i++) {
            byte[] certBytes = chain[i].getEncoded();
            String pemCert = certUtils.convertDerCertToPemCert(certBytes);
            info.caCertificates.add(pemCert);
        }
    }

    private static void addCertificate(ZebraCertificateInfo info, CertificateFactory cf, String cert)
            throws CertificateException {
        // The PEM string is parsed again so its basic constraints can be read.
        X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(
                new ByteArrayInputStream(cert.getBytes()));

        // if Basic Constraints value is not -1 then it is an CA certificate
        if(x509Cert.getBasicConstraints() == -1) {
            // A later client certificate overwrites an earlier one, while CA certificates build up
            // in order.
            info.clientCertificate = cert;

        } else {
            info.caCertificates.add(cert);
        }
    }

    private static String stripExtraInfo(String fullCert) {
        // Drops any text outside the BEGIN/END blocks and puts each kept block on its own line.
        StringBuffer certBuffer = new StringBuffer();

        Pattern pattern = Pattern.compile(PEM_PATTERN, Pattern.DOTALL | Pattern.MULTILINE);
        Matcher certificateMatcher = pattern.matcher(fullCert);

        while (certificateMatcher.find()) {
            certBuffer.append(certificateMatcher.group(0));
            certBuffer.append("\n");
        }

        return certBuffer.toString();
    }

    private static void processPemCertificates(ZebraCertificateInfo info, String cert) {
        Matcher certMatcher = getMatcher(CERTIFICATE_PATTERN, cert);
        CertificateFactory cf;

        try {
            // Uses the default provider, unlike the binary path, which asks the helper for one.
            cf = CertificateFactory.getInstance("X.509");
            while (certMatcher.find()) {
                String certStr = certMatcher.group(0);
                certStr = certStr.replace("\r\n", "\n").replace("\n", "\r\n");
                addCertificate(info, cf, certStr);
            }

        } catch (CertificateException ce) {
            // On failure, certificates added before the error stay in place, and parseAsPem still
            // reports success.
            ce.printStackTrace();
        }
    }

    private static byte[] stripPkcs7OpenSSLHeader(byte[] certBytes) {
        String p7Certificate = new String(certBytes);
        byte[] p7CertificateBytes;

        if (p7Certificate.contains("-----BEGIN PKCS7-----")) {
            String headerExtraInfo = "-----BEGIN PKCS7-----";
            String footerExtraInfo = "-----END PKCS7-----";

            // The markers hold no regex metacharacters, so replaceAll removes them literally.
            p7Certificate = p7Certificate.replaceAll(headerExtraInfo, "");
            p7Certificate = p7Certificate.replaceAll(footerExtraInfo, "");

            p7CertificateBytes = Base64.decode(p7Certificate.trim());
        } else {
            // Input without the PKCS7 marker passes through unchanged.
            p7CertificateBytes = certBytes;
        }

        return p7CertificateBytes;
    }

}
