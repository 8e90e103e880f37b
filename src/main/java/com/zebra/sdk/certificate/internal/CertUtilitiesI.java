package com.zebra.sdk.certificate.internal;

import com.zebra.sdk.certificate.ZebraCertificateException;
import com.zebra.sdk.util.internal.CertificateInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * Interface for utility classes that deal 
 * with certificates
 */
public interface CertUtilitiesI {
    /**
     * Saves a private key and certificate to a new pkcs12 keystore
     * @param p12Password The keystore password
     * @param keyPassword The alias password
     * @param p12FileName The pkcs12 file to write to
     * @param validityPeriodInDays The validity period of the certificate
     * @param country The country of the certificate
     * @param state The state of the certificate
     * @param organization The organization of the certificate
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    void save(CertificateInfo csrInfo, KeyPair keypair,  String p12Password, String keyPassword, String p12FileName, 
                             int validityPeriodInDays, String country, String state,
                             String organization) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException;

    /**
     * Gets the certificate chain from a pkcs12 keystore
     * @param alias The alias of the certificate
     * @param keyStore The keystore
     * @return The certificate chain
     */
    Certificate[] getCertificateChain(String alias, KeyStore keyStore) throws ZebraCertificateException;

    /**
     * Convert a DER key string to PEM format
     * @param derKeyData The DER key string to be converted
     * @return The key string in PEM format
     */
    String convertDerKeyToPemKey(byte[] derKeyData) throws ZebraCertificateException;

    /**
     * Convert a DER cert string to PEM format
     * @param derCertData The DER certificate string to be converted
     * @return The certificate in PEM format
     */
    String convertDerCertToPemCert(byte[] derCertData) throws ZebraCertificateException;

    /**
     * Gets the certificate from a pkcs12 keystore
     * @param alias The alias of the certificate
     * @param outStream The output stream
     * @param keyStore The keystore
     */
    void getCertificateFromPkcs12Keystore(String alias, OutputStream outStream, KeyStore keyStore);

    /**
     * Gets the private key from a pkcs12 keystore
     * @param alias The alias of the private key
     * @param keyPass The alias password
     * @param p12Pass The keystore password
     * @param outStream The output stream
     * @param keyStore The keystore
     */
    void getPrivateKeyFromPkcs12Keystore(String alias, String keyPass, String p12Pass, OutputStream outStream, KeyStore keyStore);

    /**
     * Gets the certificate authority from a pkcs12 keystore
     * @param alias The alias of the certificate
     * @param outStream The output stream
     * @param keyStore The keystore
     */
    void getCaFromPkcs12Keystore(String alias, OutputStream outStream, KeyStore keyStore);
    
    /**
     * Gets a key pair
     * @return A key pair
     */
    KeyPair getKeyPair();
    
    /**
     * Gets a private key
     * @param alias
     * @param password
     * @param keystore
     * @return The private key
     */
    PrivateKey getPrivateKey(String alias, String password, KeyStore keystore);
    
    /**
     * <p>
     * Gets a trusted public certificate
     * </p>
     * 
     * @param dname
     * @return trusted public certificate
     */
    Certificate getCertificate(String dname);
    
    /**
     * <p>
     * Creates a certificate chain
     * </p>
     * 
     * @param alias
     * @return cert chain
     */
    Certificate[] createCertChain(String alias);
    
    /**
     * <p>
     * Creates a PKCS#12 certificate file
     * </p>
     * 
     * @param privateKey
     * @param certificateChain
     * @param password
     * @param alias
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    void createP12File(PrivateKey privateKey, Certificate[] certificateChain, String password, String alias)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;
    
}
