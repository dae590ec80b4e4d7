/*
 * Maps certificates and private keys to and from rows of the certificate database. Certificates
 * are stored once: createDBCertificate first asks getDBCertificate, which finds rows by serial and
 * issuer and then compares the full encoding. Keys are stored as PKCS #8 encrypted blobs under a
 * password and read back by getPrivateKey(Key), while getPrivateKey(KeyRef) resolves a key URI
 * instead.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.IResolver;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;

/**
 * Conversion between certificates and private keys and the rows of the certificate database
 * (Certificate, Key, KeyRef). Must run inside an action of the certificate database.
 */
public class CertificateDBTools {

	/**
	 * The encryption of stored keys: PKCS #8 EncryptedPrivateKeyInfo (PBES2, AES-256-CBC).
	 */
	public static final String KEY_ENCRYPTION_PKCS8 = "PKCS8-PBES2-AES256"; //$NON-NLS-1$

	/**
	 * Store the certificate, or find the row it is stored in already.
	 */
	public static Certificate createDBCertificate(IX509Certificate certificate) throws ConversionException {
		// Reuses a row that holds the same bytes, so repeated calls for one certificate create no
		// duplicates.
		Certificate result = getDBCertificate(certificate);
		if (result != null) {
			return result;
		}
		result = new Certificate();
		result.setType(Certificate.TYPE_X509);
		// The issuer is stored as String.valueOf of the principal, the same form getDBCertificate
		// queries with; changing one without the other breaks lookups.
		result.setSubject(String.valueOf(certificate.getSubjectX500Principal()));
		result.setIssuer(String.valueOf(certificate.getIssuerX500Principal()));
		// The serial is stored in decimal, as BigInteger.toString gives it.
		result.setSerial(certificate.getSerialNumber().toString());
		try {
			// The subject key identifier is optional; without it the column stays unset.
			byte[] ski = CertificateTools.getSubjectKeyIdentifier(certificate);
			if (ski != null) {
				result.setSubjectKeyIdentifier(HexTools.bytesToHexString(ski));
			}
			result.setCertificate(certificate.getEncoded());
		} catch (IOException | CertificateEncodingException e) {
			throw new ConversionException(e);
		}
		// The row is persisted only after every field, the encoding included, is filled, so an
		// encoding failure saves nothing.
		result.save();
		return result;
	}

	/**
	 * Store the private key encrypted with the password.
	 */
	public static Key createDBKey(PrivateKey privateKey, Secret password) throws GeneralSecurityException {
		try {
			// The encryptor derives its key from the password chars; the result is a DER PKCS #8
			// EncryptedPrivateKeyInfo, the form getPrivateKey(Key) decrypts whenever the
			// encryption algorithm is set.
			OutputEncryptor encryptor = new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
					.setPassword(password.getChars()).build();
			PKCS8EncryptedPrivateKeyInfo info = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(privateKey).build(encryptor);
			Key key = new Key();
			key.setKeyAlgorithm(privateKey.getAlgorithm());
			key.setEncryptionAlgorithm(KEY_ENCRYPTION_PKCS8);
			key.setKey(info.getEncoded());
			key.save();
			return key;
		} catch (OperatorCreationException | IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * The row the certificate is stored in (same encoding), null if it is not stored.
	 */
	public static Certificate getDBCertificate(IX509Certificate certificate) throws ConversionException {
		if (certificate == null) {
			return null;
		}
		byte[] encoded;
		try {
			encoded = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new ConversionException(e);
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Serial and issuer only narrow the candidates; the byte comparison below decides which
		// row matches.
		parameters.put("serial", certificate.getSerialNumber().toString()); //$NON-NLS-1$
		parameters.put("issuer", String.valueOf(certificate.getIssuerX500Principal())); //$NON-NLS-1$
		// Returns the first row with equal bytes; with no match, an empty query result included,
		// the result is null.
		for (Certificate candidate : Certificate.META.query(parameters)) {
			if (java.util.Arrays.equals(encoded, candidate.getCertificate())) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * The private key of the key reference: a key stored in the database ("db:key:id") or a key
	 * in a keystore the key URI names; decrypted with the password.
	 */
	public static PrivateKey getPrivateKey(KeyRef keyRef, Secret password) throws IOException, GeneralSecurityException {
		if (keyRef == null) {
			throw new UnrecoverableKeyException("no key reference"); //$NON-NLS-1$
		}
		// The key URI picks the resolver; a resolver that cannot give private keys is rejected in
		// the same way as a missing key.
		IResolver resolver = new URIResolver(keyRef.getKeyUri());
		if (!(resolver instanceof IPrivateKeyResolver)) {
			throw new UnrecoverableKeyException("no key for " + keyRef.getKeyUri()); //$NON-NLS-1$
		}
		PrivateKey result = ((IPrivateKeyResolver) resolver).getPrivateKey(password);
		// A null from the resolver becomes UnrecoverableKeyException, so this method never returns
		// null.
		if (result == null) {
			throw new UnrecoverableKeyException("no key for " + keyRef.getKeyUri()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Decrypt a key stored in the database.
	 */
	public static PrivateKey getPrivateKey(Key key, Secret password) throws GeneralSecurityException {
		try {
			PrivateKeyInfo info;
			// A null encryption algorithm means the blob is a plain PrivateKeyInfo and the
			// password is ignored; any other value, not only KEY_ENCRYPTION_PKCS8, is decrypted as
			// PKCS #8.
			if (key.getEncryptionAlgorithm() == null) {
				info = PrivateKeyInfo.getInstance(key.getKey());
			} else {
				if (password == null) {
					throw new UnrecoverableKeyException("password required"); //$NON-NLS-1$
				}
				PKCS8EncryptedPrivateKeyInfo encrypted = new PKCS8EncryptedPrivateKeyInfo(key.getKey());
				info = encrypted.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder()
						.build(password.getChars()));
			}
			return new JcaPEMKeyConverter().getPrivateKey(info);
		} catch (PKCSException e) {
			// Decryption failures, such as a wrong password, become UnrecoverableKeyException that
			// keeps the original as its cause.
			UnrecoverableKeyException result = new UnrecoverableKeyException(e.getMessage());
			result.initCause(e);
			throw result;
		} catch (OperatorCreationException | IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * The certificate of the row.
	 */
	public static IX509Certificate getX509Certificate(Certificate certificate) throws ConversionException {
		if (certificate == null) {
			return null;
		}
		try {
			// A null row gives null, and bytes that cannot be parsed become ConversionException.
			return CertificateTools.createCertificate(certificate.getCertificate());
		} catch (CertificateException e) {
			throw new ConversionException(e);
		}
	}

	/**
	 * No instances; all members are static.
	 */
	private CertificateDBTools() {
	}
}
