package com.zebra.sdk.certificate;

import com.zebra.sdk.certificate.internal.CertUtilitiesFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;

/**
 * <p>The ZebraP12Info class exposes methods for retrieving information about a
 * pkcs12 keystore. Upon creation, the ZebraP12Info object will take a pkcs12
 * file and the password needed to open the file. If the password is incorrect, a
 * {@link ZebraCertificateException} is thrown.</p>
 * 
 * <p>The ZebraP12Info class has methods for getting the aliases
 * associated with the keystore and getting information about the certificates,
 * private keys, and certificate authorities associated with that alias.
 * The only method that will not throw a {@link ZebraCertificateException} is 
 * {@link #getKeyStore()}.
 * </p>
 * 
 * <p>While every method includes an optional alias as a parameter, if it is not
 * provided the method will default to the certificate associated with the first alias
 * in the keystore that it parsed. In most cases, the keystore should only have one <code>alias</code>
 * and therefore, it should not be necessary to call {@link #getAliases()} unless multiple
 * certificates have been provided in the keystore. To get information
 * about certificates other than the one associated with the first <code>alias</code>
 * parsed from the pkcs12 stream, first call {@link #getAliases()} to
 * get a list of available aliases.</p>
 */
public class ZebraP12Info {

	/**
	 * Set once in the constructor. getKeyStore() hands out this same instance, so changes made
	 * through that reference show up in every accessor.
	 */
	private KeyStore keyStore;
	/**
	 * The no-alias overloads fall back to this alias. It is whichever alias the keystore's
	 * enumeration yields first, so which one it is depends on the provider's ordering.
	 */
	private String firstAlias;
	
	/**
	 * Initializes a ZebraP12Info object with the given pkcs12 stream and password.
	 * @param p12InputStream the <code>InputStream</code> containing the pkcs12 data
	 * @param keystorePassword the password required to decrypt the pkcs12 data
	 * @throws ZebraCertificateException thrown if the given pkcs12 data could not be decrypted
	 * with the given password or if the keystore cannot be parsed. 
	 */
	public ZebraP12Info(InputStream p12InputStream, String keystorePassword) throws ZebraCertificateException {
		keyStore = null;
		firstAlias = "";
		
		// Catch order matters. getPkcs12KeyStore reports password failures as
		// IllegalArgumentException and rethrows other IOExceptions unchanged, so each kind gets
		// its own message here.
		try {
			keyStore = getPkcs12KeyStore(p12InputStream, keystorePassword);
			// On an empty keystore nextElement() throws NoSuchElementException, which the generic
			// catch turns into ZebraCertificateException. So a constructed object always has at
			// least one alias.
			firstAlias = keyStore.aliases().nextElement();
		} catch (IllegalArgumentException e) {
			// Could not decrypt keystore due to an incorrect password.
			throw new ZebraCertificateException("The provided password was incorrect.", e);
		} catch (IOException e) {
			// Check message to determine whether the issue was related to password.
			String message = "The provided certificate file was invalid.";
			// Locale.US keeps the lowercasing independent of the default locale, so the "password"
			// match behaves the same on every device.
			if (e.getLocalizedMessage() != null && e.getLocalizedMessage().toLowerCase(Locale.US).contains("password")) {
				message = "The provided password was incorrect.";
			}
			throw new ZebraCertificateException(message, e);
		} catch (Exception e) {
			// There was a problem either create the KeyStore instance or loading the certificate stream into the keystore
			// (Either the keystore is from a different provider, the password was incorrect, or the stream could not be accessed.)
			throw new ZebraCertificateException("The provided stream does not appear to contain valid certificate content or the password is incorrect.", e);
		}
	}

	/*
	 * Loads the given pkcs12InputStream into a KeyStore instance.
	 */
	private KeyStore getPkcs12KeyStore(InputStream pkcs12InputStream, String keystorePassword) throws IOException, KeyStoreException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		
		// A null password is replaced so that toCharArray() below cannot throw
		// NullPointerException.
		keystorePassword = keystorePassword == null ? "" : keystorePassword;
		try {
			keyStore.load(pkcs12InputStream, keystorePassword.toCharArray());
		} catch (Exception e) {
			// If the keystore password is incorrect, an IOException will be thrown with a cause of BadPaddingException.
			if (e.getCause() != null && e.getCause() instanceof BadPaddingException) {
				// This cause check must come before the IOException branch, because a wrong
				// password arrives as an IOException wrapping BadPaddingException.
				throw new IllegalArgumentException("The provided password was incorrect.", e);
			} else if (e instanceof IOException) {
				// Rethrown unchanged so the constructor can search its message for the word
				// "password".
				throw ((IOException)e);
			} else {
				// Any other failure from load becomes IllegalArgumentException, which the
				// constructor reports as an incorrect password.
				throw new IllegalArgumentException("Failed to read contents of the certificate file - make sure that the provided password is correct.", e);
			}
		}
		
		return keyStore;
	}
	
	/**
	 * Returns the list of aliases associated with this certificate file.
	 * @return the list of aliases
	 * @throws ZebraCertificateException if the keystore could not be parsed for
	 * its aliases.
	 */
	public List<String> getAliases() throws ZebraCertificateException {
		// Every per-alias accessor repeats this check and then the alias check. The alias check
		// rebuilds this list on each call.
		if (keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		
		// A new list is built per call, so callers may modify it without affecting the keystore.
		List<String> aliases = new ArrayList<String>();
		
		Enumeration<String> aliasEnum;
		try {
			aliasEnum = keyStore.aliases();
		} catch (KeyStoreException e) {
			throw new ZebraCertificateException("The certificate file was not valid.", e);
		}
		
		while (aliasEnum != null && aliasEnum.hasMoreElements()) {
			aliases.add(aliasEnum.nextElement());
		}
		return aliases;
	}
	
	/**
	 * Returns the common name of the certificate authority associated with the given alias.
	 * @param alias the alias for which to return the certificate authority common name
	 * @return the certificate authority common name
	 * @throws ZebraCertificateException if <code>alias</code> does not match any of the aliases
	 * found in this keystore and if the certificate could not be parsed for a common name.
	 * @see #getAliases()
	 */
	public String getCaCommonName(String alias) throws ZebraCertificateException {
		if (keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		
		// List.contains compares with equals, so the alias must match exactly, including case.
		if (!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
		}
		
		Certificate[] chain = CertUtilitiesFactory.getCertUtilities().getCertificateChain(alias, keyStore);
		// Relies on the chain being ordered leaf first and root last. For a three-certificate
		// chain this reads index 2. For a one-element chain it reads the same certificate that
		// getCertificateCommonName uses.
		X509Certificate ca = (X509Certificate) chain[chain.length - 1]; // Get the last certificate in the chain (this is the certificate of the root authority)
		
		// The unreachable throw makes javac accept the catch clause below. The helper throws
		// CertificateEncodingException through @SneakyThrows without declaring it, and catching a
		// checked exception the try body cannot throw does not compile.
		try {
            if (false) {
                // Lets the exception the helper throws undeclared be caught here
                throw new CertificateEncodingException();
            }
            return CertUtilitiesFactory.getCertificateHelper().getCommonNameHelper(ca);
        } catch (CertificateEncodingException e) {
            throw new ZebraCertificateException("The certificate could not be parsed for a common name.", e);
        }
	}
	
	/**
	 * Returns the common name of the certificate authority associated with the first alias found in the provided keystore.
	 * If the given keystore contains more than one certificate, use {@link #getCaCommonName(String)} instead if looking
	 * for the certificate authority associated with anything other than the first certificate in the store.
	 * @return the certificate authority common name
	 * @throws ZebraCertificateException if the keystore could not be parsed for a certificate authority.
	 * @see #getCaCommonName(String)
	 */
	public String getCaCommonName() throws ZebraCertificateException {
		return getCaCommonName(firstAlias);
	}
	
	/**
	 * Returns the certificate authority associated with the given alias. If no certificate authority can
	 * be found, an exception is thrown. 
	 * @param alias the alias for which to return the certificate authority
	 * @return the certificate authority PEM encoded contents
	 * @throws ZebraCertificateException if <code>alias</code> does not match any of the
	 * aliases found in this keystore or if a certificate authority can't be found for the
	 * given keystore data.
	 * @see #getAliases()
	 */
	public String getCaContent(String alias) throws ZebraCertificateException {
		if (keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		
		if (!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
		}
		
		// Collects whatever the utility writes. It is decoded below with the platform default
		// charset.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			// Same compile-time device as in getCaCommonName, here for an undeclared IOException.
			if (false) {
				// Lets the exception the utility throws undeclared be caught here
				throw new IOException();
			}
			CertUtilitiesFactory.getCertUtilities().getCaFromPkcs12Keystore(alias, outputStream, keyStore);
		} catch (IOException e) {
			throw new ZebraCertificateException("Failed to retrieve the ca contents", e);
		}
		String ca = new String(outputStream.toByteArray());
		
		// Empty output is treated as "no CA" and reported as an error rather than returned.
		if (ca.isEmpty()) {
			throw new ZebraCertificateException("The provided certificate file does not contain a ca.");
		}
		
		return ca;
	}
	
	/**
	 * Returns the certificate authority associated with the first alias found in the provided keystore.
	 * If the given keystore contains more than one certificate, use {@link #getCaContent(String)} instead if looking
	 * for the certificate authority associated with anything other than the first certificate in the store. If
	 * no certificate authority can be found, an exception is thrown. 
	 * @return the certificate authority PEM encoded contents
	 * @throws ZebraCertificateException if a certificate authority can't be found for the
	 * given keystore data.
	 * @see #getCaContent(String)
	 */
	public String getCaContent() throws ZebraCertificateException {
		return getCaContent(firstAlias);
	}
	
	/**
	 * Returns the expiration date of the certificate authority associated with the provided alias.
	 * @param alias the alias for which to return the certificate authority expiration date
	 * @return the certificate authority expiration date
	 * @throws ZebraCertificateException if <code>alias</code> does not match any of the
	 * aliases found in this keystore or if the certificate authority for
	 * the given alias could not be obtained from the keystore.
	 * @see #getAliases()
	 */
	public Date getCaExpirationDate(String alias) throws ZebraCertificateException {
		if (keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		
		if (!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
		}
		
		Certificate[] certChain = CertUtilitiesFactory.getCertUtilities().getCertificateChain(alias, keyStore);
		// Last (root) certificate of the chain, so this is the CA's validity end, not the leaf's.
		X509Certificate x509cert = (X509Certificate) certChain[certChain.length-1]; // Get the last certificate in the chain (this is the certificate of the root authority)
		
		return x509cert.getNotAfter();
	}
	
	/**
	 * Returns the expiration date of the certificate authority associated with the first alias found in the
	 * provided keystore. If the given keystore contains more than one certificate, use {@link #getCaExpirationDate(String)}
	 * instead if looking for the certificate authority expiration date associated with anything other than the 
	 * first certificate in the store. 
	 * @return the certificate authority expiration date
	 * @throws ZebraCertificateException if the certificate authority for
	 * the given alias could not be obtained from the keystore.
	 * @see #getCaExpirationDate(String)
	 */
	public Date getCaExpirationDate() throws ZebraCertificateException {
	    return getCaExpirationDate(firstAlias);
	}
	
	/**
	 * Returns the common name of the certificate associated with the given alias.
	 * @param alias the alias for which to return the certificate common name
	 * @return the certificate common name
	 * @throws ZebraCertificateException if <code>alias</code> does not match any of the aliases
     * found in this keystore and if the certificate could not be parsed for a common name.
	 * @see #getAliases()
	 */
	public String getCertificateCommonName(String alias) throws ZebraCertificateException {
		if (keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		
		if (!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
		}
		
		Certificate[] chain = CertUtilitiesFactory.getCertUtilities().getCertificateChain(alias, keyStore);
		// Index 0 is the end-entity certificate. With a one-element chain this is the same
		// certificate getCaCommonName reads.
		X509Certificate cert = (X509Certificate) chain[0]; // Get the first certificate in the chain (the server certificate is first unlike the root authority which is last)
		
        try {
            // Same compile-time device as in getCaCommonName.
            if (false) {
                // Lets the exception the helper throws undeclared be caught here
                throw new CertificateEncodingException();
            }
            return CertUtilitiesFactory.getCertificateHelper().getCommonNameHelper(cert);
        } catch (CertificateEncodingException e) {
            throw new ZebraCertificateException("The certificate could not be parsed for a common name.", e);
        }
	}
	
	/**
	 * Returns the common name of the certificate associated with the first alias found in the provided keystore.
     * If the given keystore contains more than one certificate, use {@link #getCertificateCommonName(String)} instead if looking
     * for the certificate common name associated with anything other than the first certificate in the store.
	 * @return the certificate common name
	 * @throws ZebraCertificateException if the keystore could not be parsed for a common name.
	 */
	public String getCertificateCommonName() throws ZebraCertificateException {
	    return getCertificateCommonName(firstAlias);
	}
	
	/**
	 * Returns the certificate associated with the given alias. If no certificate can
	 * be found, an exception is thrown. 
	 * @param alias the alias for which to return the certificate
	 * @return the PEM encoded contents of the certificate
	 * @throws ZebraCertificateException if <code>alias</code> does not match any of the
	 * aliases found in this keystore or if a certificate can't be found for the
	 * given keystore data.
	 * @see #getAliases()
	 */
	public String getCertificateContent(String alias) throws ZebraCertificateException {
		if (keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		
		if (!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
		}
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			if (false) {
				// Lets the exception the utility throws undeclared be caught here
				throw new IOException();
			}
			CertUtilitiesFactory.getCertUtilities().getCertificateFromPkcs12Keystore(alias, outputStream, keyStore);
		} catch (IOException e) {
			throw new ZebraCertificateException("Failed to retrieve the certificate contents", e);
		}
		// There is no emptiness check here, unlike getCaContent, so empty output comes back as an
		// empty string.
		return new String(outputStream.toByteArray());
	}
	
	/**
	 * Returns the certificate associated with first alias found in the provided keystore.
	 * If the given keystore contains more than one certificate, use {@link #getCertificateContent(String)} instead if looking
	 * for the certificate associated with anything other than the first certificate in the store. If
	 * no certificate can be found, an exception is thrown.
	 * @return the PEM encoded contents of the certificate
	 * @throws ZebraCertificateException if a certificate can't be found for the
	 * given keystore data.
	 * @see #getCertificateContent
	 */
	public String getCertificateContent() throws ZebraCertificateException {
		return getCertificateContent(firstAlias);
	}
	
	/**
	 * Returns the expiration date of the certificate associated with the provided alias.
	 * @param alias the alias for which to return the certificate expiration date
	 * @return the certificate expiration date
	 * @throws ZebraCertificateException if <code>alias</code> does not match any of the
	 * aliases found in this keystore or if the certificate for the
	 * given alias could not be obtained from the keystore.
	 * @see #getAliases()
	 */
	public Date getCertificateExpirationDate(String alias) throws ZebraCertificateException {
		if (keyStore == null) {
			throw new ZebraCertificateException("The certificate file was not valid.");
		}
		
		if (!getAliases().contains(alias)) {
			throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
		}
		
		Certificate[] certChain = CertUtilitiesFactory.getCertUtilities().getCertificateChain(alias, keyStore);
		// Validity end of the leaf. For the root's date use getCaExpirationDate.
		X509Certificate x509cert = (X509Certificate) certChain[0]; // The server certificate is the first certificate in the chain
		
		return x509cert.getNotAfter();
	}
	
	/**
	 * Returns the expiration date of the certificate associated with the first alias found in the
	 * provided keystore. If the given keystore contains more than one certificate, use {@link #getCertificateExpirationDate(String)}
	 * instead if looking for the certificate expiration date associated with anything other than the 
	 * first certificate in the store.
	 * @return the certificate expiration date
	 * @throws ZebraCertificateException if the certificate for
	 * the given alias could not be obtained from the keystore.
	 * @see #getCertificateExpirationDate(String)
	 */
	public Date getCertificateExpirationDate() throws ZebraCertificateException {
		return getCertificateExpirationDate(firstAlias);
	}
	
	/**
     * Returns the issuer of the certificate associated with the given alias.
     * @param alias the alias for which to return the certificate issuer
     * @return the certificate issuer
     * @throws ZebraCertificateException if <code>alias</code> does not match any of the
     * aliases found in this keystore or if the certificate for the
     * given alias could not be obtained from the keystore.
     * @see #getAliases()
     */
    public String getCertificateIssuer(String alias) throws ZebraCertificateException {
        if (keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        
        if (!getAliases().contains(alias)) {
            throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
        }
        
        Certificate[] certChain = CertUtilitiesFactory.getCertUtilities().getCertificateChain(alias, keyStore);
        X509Certificate x509cert = (X509Certificate) certChain[0]; // The server certificate is the first certificate in the chain
        
        // getName() returns the DN in RFC 2253 form. This is the leaf's direct issuer, which is
        // not necessarily the certificate in the chain's last slot.
        return x509cert.getIssuerX500Principal().getName();
    }
    
    /**
     * Returns the issuer of the certificates associated with the first alias found in the
     * provided keystore. If the given keystore contains more than one certificate, use {@link #getCertificateIssuer(String)}
     * instead if looking for the certificate associated with anything other than the first
     * certificate in the store.
     * @return the certificate issuer
     * @throws ZebraCertificateException if the certificate for
     * the given alias could not be obtained from the keystore.
     * @see #getCertificateIssuer(String)
     */
    public String getCertificateIssuer() throws ZebraCertificateException {
        return getCertificateIssuer(firstAlias);
    }
	
	/**
	 * Returns the encrypted private key associated with the given alias. If no private key can
	 * be found, an exception is thrown. 
	 * @param alias the alias for which to return the private key
	 * @param storePass The keystore password
     * @param keystorePass The alias password
     * @return the PEM encoded contents of the encrypted private key
	 * @throws ZebraCertificateException if <code>alias</code> does not match any of the
	 * aliases found in this keystore or if a private key can't be found for the
	 * given credentials.
	 * @see #getAliases()
	 */
    public String getEncryptedPrivateKeyContent(String alias, String storePass, String keystorePass) throws ZebraCertificateException {
        if (keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        
        if (!getAliases().contains(alias)) {
            throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
        }
        
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            // Two unreachable throws let both catch clauses compile, because the utility can raise
            // these checked exceptions without declaring them.
            if (false) {
                // Lets the exceptions the utility throws undeclared be caught here
                throw new UnrecoverableKeyException();
            }
            if (false) {
                throw new IOException();
            }
            // The argument order differs from this method's. keystorePass goes into the
            // alias-password slot and storePass into the keystore-password slot of
            // getPrivateKeyFromPkcs12Keystore.
            CertUtilitiesFactory.getCertUtilities().getPrivateKeyFromPkcs12Keystore(alias, keystorePass, storePass, outStream, keyStore);
        } catch (UnrecoverableKeyException e) {
            throw new ZebraCertificateException("Could not recover the key from the provided certificate keystore.", e);
        } catch (IOException e) {
            throw new ZebraCertificateException("Failed to retrieve the private key contents", e);
        }
        // Decoded with the platform default charset. No emptiness check is made.
        return new String(outStream.toByteArray());
    }
	
	/**
	 * Returns the encrypted private key associated with the first alias found in the provided keystore.
     * If the given keystore contains more than one private key, use {@link #getEncryptedPrivateKeyContent(String, String, String)} instead if
     * looking for a private key associated with anything other than the first key in the store. If
     * no private key can be found, an exception is thrown.
	 * @param storePass The keystore password
     * @param keystorePass The alias password
     * @return the PEM encoded contents of the encrypted private key
     * @throws ZebraCertificateException if a private key can't be found for the
     * given keystore data.
	 * @see #getEncryptedPrivateKeyContent(String, String, String)
	 */
    public String getEncryptedPrivateKeyContent(String storePass, String keystorePass) throws ZebraCertificateException {
        // Both passwords are forwarded in the same positions as received.
        return getEncryptedPrivateKeyContent(firstAlias, storePass, keystorePass);
    }

	/**
	 * Returns the algorithm of the private key associated with the given alias.
	 * @param alias the alias for which to return the private key algorithm
	 * @param password The keystore password
     * @return the private key algorithm
     * @throws ZebraCertificateException if <code>alias</code> does not match any of the
	 * aliases found in this keystore or if a private key can't be found for the
	 * given credentials.
	 * @see #getAliases()
	 */
    public String getPrivateKeyAlgorithm(String alias, String password) throws ZebraCertificateException {
        if (keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        
        if (!getAliases().contains(alias)) {
            throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
        }
        
        try {
            // Same compile-time device, for an undeclared UnrecoverableKeyException.
            if (false) {
                // Lets the exception the utility throws undeclared be caught here
                throw new UnrecoverableKeyException();
            }
            PrivateKey privateKey = CertUtilitiesFactory.getCertUtilities().getPrivateKey(alias, password, keyStore);
            // Returns the standard algorithm name, for example "RSA" or "EC".
            return privateKey.getAlgorithm();
        } catch (UnrecoverableKeyException e) {
            throw new ZebraCertificateException("Could not recover the key from the provided certificate keystore.", e);
        }
    }
    
    /**
     * Returns the algorithm of the private key associated with the first alias found in the provided keystore.
     * If the given keystore contains more than one private key, use {@link #getPrivateKeyAlgorithm(String, String)} instead if
     * looking for a private key algorithm associated with anything other than the first key in the store. If
     * no private key can be found, an exception is thrown.
     * @param password The keystore password
     * @return the private key algorithm
     * @throws ZebraCertificateException if a private key can't be found for the
     * given keystore data.
     * @see #getPrivateKeyAlgorithm(String, String)
     */
    public String getPrivateKeyAlgorithm(String password) throws ZebraCertificateException {
        return getPrivateKeyAlgorithm(firstAlias, password);
    }
    
    /**
     * Returns the format of the private key associated with the given alias.
     * @param alias the alias for which to return the private key format
	 * @param password The keystore password
     * @return the private key format
     * @throws ZebraCertificateException if <code>alias</code> does not match any of the
	 * aliases found in this keystore or if a private key can't be found for the
	 * given credentials.
	 * @see #getAliases()
	 */
    public String getPrivateKeyFormat(String alias, String password) throws ZebraCertificateException {
        if (keyStore == null) {
            throw new ZebraCertificateException("The certificate file was not valid.");
        }
        
        if (!getAliases().contains(alias)) {
            throw new ZebraCertificateException("The provided alias \"" + alias + "\" was not found in the provided keystore.");
        }
        
        try {
            // Same compile-time device as in getPrivateKeyAlgorithm.
            if (false) {
                // Lets the exception the utility throws undeclared be caught here
                throw new UnrecoverableKeyException();
            }
            PrivateKey privateKey = CertUtilitiesFactory.getCertUtilities().getPrivateKey(alias, password, keyStore);
            // Returns the encoding name of the key, usually "PKCS#8" for private keys.
            return privateKey.getFormat();
        } catch (UnrecoverableKeyException e) {
            throw new ZebraCertificateException("Could not recover the key from the provided certificate keystore.", e);
        }
    }
    
    /**
     * Returns the format of the private key associated with the first alias found in the provided keystore.
     * If the given keystore contains more than one private key, use {@link #getPrivateKeyFormat(String, String)} instead if
     * looking for a private key format associated with anything other than the first key in the store. If
     * no private key can be found, an exception is thrown.
     * @param password The keystore password
     * @return the private key format
     * @throws ZebraCertificateException if a private key can't be found for the
     * given keystore data.
     * @see #getPrivateKeyFormat(String, String)
     */
    public String getPrivateKeyFormat(String password) throws ZebraCertificateException {
        return getPrivateKeyFormat(firstAlias, password);
    }
	
	/**
	 * Returns the {@link KeyStore} instance that this ZebraP12Info object
	 * is managing.
	 * @return The key store
	 */
	public KeyStore getKeyStore() {
		// The field itself is returned, not a copy. Adding or deleting entries through it changes
		// what every accessor sees, including whether firstAlias still exists.
		return keyStore;
	}
}
