/*
 * Turns PEM text into Java security objects with BouncyCastle. readPEMObject extracts the first
 * raw block from a locator's stream or a reader. readObject then serializes that block back to
 * text, parses it with PEMParser and converts each recognized holder type to its JCA counterpart.
 * The password provider is consulted only when an encrypted private key is actually met, so
 * unencrypted blocks need none.
 */
package de.obvara.security.openssl;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Reading PEM (OpenSSL) files with BouncyCastle: certificates, CRLs, public keys and private
 * keys (traditional OpenSSL, PKCS #8, encrypted or not).
 */
public class PEMTools {

	/**
	 * Throws instead of returning null when there is no provider or no secret, so the decryptor
	 * builders never receive a missing password; the IOException passes out of readObject
	 * unchanged.
	 */
	private static char[] getPassword(IPasswordProvider passwordProvider) throws IOException {
		if (passwordProvider == null) {
			throw new IOException("password required"); //$NON-NLS-1$
		}
		Secret secret = passwordProvider.getPassword();
		if (secret == null) {
			throw new IOException("password required"); //$NON-NLS-1$
		}
		return secret.getChars();
	}

	/**
	 * The object of the PEM block: an X509Certificate, an X509CRL, a PublicKey or, for private
	 * keys, a KeyPair (a PrivateKey for PKCS #8 blocks without public key). Encrypted keys ask
	 * the password provider.
	 */
	public static Object readObject(PemObject pemObject, IPasswordProvider passwordProvider) throws IOException {
		if (pemObject == null) {
			return null;
		}
		// PEMParser reads from a Reader and picks the object type from the block's header and
		// content, so the raw block is written back to PEM text first to feed it.
		StringWriter text = new StringWriter();
		try (PemWriter writer = new PemWriter(text)) {
			writer.writeObject(pemObject);
		}
		Object object;
		try (PEMParser parser = new PEMParser(new StringReader(text.toString()))) {
			// Only the first parsed object is used; if the parser returns null, no branch below
			// matches and null is returned at the end.
			object = parser.readObject();
		}
		JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
		try {
			if (object instanceof X509CertificateHolder) {
				return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) object);
			}
			if (object instanceof X509CRLHolder) {
				return new JcaX509CRLConverter().getCRL((X509CRLHolder) object);
			}
			if (object instanceof SubjectPublicKeyInfo) {
				return keyConverter.getPublicKey((SubjectPublicKeyInfo) object);
			}
			// Traditional OpenSSL key blocks hold both halves and become a KeyPair, whereas a PKCS
			// #8 PrivateKeyInfo further down yields only a PrivateKey.
			if (object instanceof PEMKeyPair) {
				return keyConverter.getKeyPair((PEMKeyPair) object);
			}
			// Traditional encrypted keys use the OpenSSL PEM decryptor; the password is requested
			// only at this point.
			if (object instanceof PEMEncryptedKeyPair) {
				PEMKeyPair keyPair = ((PEMEncryptedKeyPair) object)
						.decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(getPassword(passwordProvider)));
				return keyConverter.getKeyPair(keyPair);
			}
			if (object instanceof PrivateKeyInfo) {
				return keyConverter.getPrivateKey((PrivateKeyInfo) object);
			}
			// Encrypted PKCS #8 keys need a different decryptor builder from the traditional
			// format above.
			if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
				InputDecryptorProvider decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder()
						.build(getPassword(passwordProvider));
				return keyConverter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) object).decryptPrivateKeyInfo(decryptor));
			}
		} catch (CertificateException | java.security.cert.CRLException e) {
			// Conversion and decryption failures are wrapped in IOException, so callers handle a
			// single checked exception type.
			throw new IOException(e);
		} catch (org.bouncycastle.operator.OperatorCreationException | org.bouncycastle.pkcs.PKCSException e) {
			throw new IOException(e);
		}
		// Any other parsed type is returned as BouncyCastle produced it, unconverted.
		return object;
	}

	/**
	 * The first PEM block of the resource, null if there is none.
	 */
	public static PemObject readPEMObject(ILocator locator) throws IOException {
		try (InputStream in = locator.getInputStream()) {
			// PEM text is ASCII, so the stream is decoded as US-ASCII; try-with-resources closes
			// the locator's stream after the first block.
			return readPEMObject(new InputStreamReader(in, StandardCharsets.US_ASCII));
		}
	}

	public static PemObject readPEMObject(Reader reader) throws IOException {
		// Reads only through the first block and returns null when none is found; the reader is
		// not closed here and stays with the caller.
		return new PemReader(reader).readPemObject();
	}

	private PEMTools() {
	}
}
