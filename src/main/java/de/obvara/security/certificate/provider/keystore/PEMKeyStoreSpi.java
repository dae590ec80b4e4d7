/*
 * Implements a KeyStoreSpi backed by one PEM object, which holds either an X.509 certificate or a
 * private key under a single alias. The PemObject is the shared state: engineLoad reads it from a
 * stream, the two setters regenerate it from a certificate or a key, and engineStore writes it
 * back as it is. A private key read from PEM is decoded only on the first engineGetKey call, using
 * that call's password; the password is then kept, so later calls must repeat it. PEM generation
 * failures in the setters are held back until engineStore, which rethrows them.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.openssl.PEMCertificateGenerator;
import de.obvara.security.openssl.PEMPrivateKeyGenerator;
import de.obvara.security.openssl.PEMTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.locator.StreamLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * A KeyStore holding a single PEM encoded certificate or private key.
 * 
 */
public class PEMKeyStoreSpi extends KeyStoreSpi {

	private X509Certificate certificate;

	private PrivateKey privateKey;

	/**
	 * Password under which privateKey was decoded or encrypted; later engineGetKey passwords are
	 * compared against it.
	 */
	private Secret privateKeyPassword;

	private String alias;

	/**
	 * Encoded form of the entry. Its type label decides isPrivateKey, and engineStore writes
	 * exactly this object.
	 */
	private PemObject pemObject;

	/**
	 * Failure from the last setter's PEM generation, or null. It is set together with a
	 * placeholder pemObject so that the error surfaces at engineStore.
	 */
	private PemGenerationException generationException;

	@Override
	public Enumeration<String> engineAliases() {
		return new Enumeration<String>() {
			// Captured when the enumeration is created, so it yields the alias at most once; the
			// alias itself is read when nextElement is called.
			boolean hasNext = alias != null;

			@Override
			public boolean hasMoreElements() {
				return hasNext;
			}

			@Override
			public String nextElement() {
				if (hasNext) {
					hasNext = false;
					return alias;
				}
				throw new NoSuchElementException();
			}
		};
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return this.alias != null && this.alias.equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
		return;
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// A null alias matches the single entry, so the stored certificate comes back whatever
		// alias it has; a different non-null alias gives null.
		if (alias != null && !alias.equals(this.alias)) {
			return null;
		}
		return certificate;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert.equals(certificate)) {
			return alias;
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		Certificate cert = engineGetCertificate(alias);
		if (cert != null) {
			return new Certificate[] { cert };
		} else {
			return null;
		}
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		/*
		 * not supported
		 */
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password)
			throws UnrecoverableKeyException {
		if (this.alias != null && this.alias.equals(alias)) {
			if (privateKey == null) {
				// The first call with a matching alias decrypts pemObject with the given password
				// and remembers that password. An IOException is only printed, which leaves
				// privateKey null, so the method returns null.
				try {
					KeyPair keyPair = (KeyPair) PEMTools.readObject(pemObject,
							new ConstantPasswordProvider(password));
					privateKey = keyPair.getPrivate();
					privateKeyPassword = Secret.hide(password);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (privateKey != null) {
				try {
					// Once a key is cached, a non-empty stored password must equal the given one
					// character for character. For example, if the key was decoded with "abc", a
					// later call with "abd" throws.
					if (!CryptoTools.isEmpty(privateKeyPassword)
							&& !Arrays.equals(privateKeyPassword.getChars(),
									password)) {
						throw new UnrecoverableKeyException("wrong password");
					}
				} catch (UnrecoverableKeyException e) {
					throw e;
				} catch (GeneralSecurityException e) {
					throw new UnrecoverableKeyException(
							ExceptionTools.getMessage(e));
				}
				return privateKey;
			}
		}
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		if (this.alias != null && this.alias.equals(alias)) {
			return isPrivateKey();
		}
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException {
		if (stream == null) {
			return;
		}
		// PEM types RSA, DSA or EC PRIVATE KEY stay encoded until engineGetKey supplies a
		// password. Any other type is decoded now without a password, and only an X509Certificate
		// result is kept.
		setPemObject(PEMTools.readPEMObject(new StreamLocator(stream, "data",
				"pem")));
		if (!isPrivateKey()) {
			Object object = PEMTools.readObject(pemObject, null);
			if (object instanceof X509Certificate) {
				certificate = (X509Certificate) object;
			}
		}
		// The alias is the certificate subject's string form. Without a certificate, it is the
		// current time in milliseconds as a decimal string.
		if (certificate instanceof X509Certificate) {
			alias = certificate.getSubjectX500Principal().toString();
		} else {
			alias = String.valueOf(System.currentTimeMillis());
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		// Only X.509 certificates are accepted, because they are re-encoded as PEM below.
		if (cert instanceof X509Certificate == false) {
			throw new IllegalArgumentException("cert");
		}
		this.alias = alias;
		this.certificate = (X509Certificate) cert;
		privateKey = null;
		privateKeyPassword = null;
		try {
			pemObject = new PEMCertificateGenerator(certificate).generate();
			generationException = null;
		} catch (PemGenerationException e) {
			generationException = e;
			// The placeholder has no content; the recorded exception makes engineStore fail before
			// this object would be written.
			pemObject = new PemObject("CERTIFICATE", null);
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		// not supported
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) {
		this.alias = alias;
		certificate = null;
		privateKey = (PrivateKey) key;
		privateKeyPassword = Secret.hide(password);
		try {
			// The key is written encrypted with triple DES in CBC mode, under the given password
			// and a fresh secure random. The cast above requires the key to be a PrivateKey.
			pemObject = new PEMPrivateKeyGenerator((PrivateKey) key,
					"DES-EDE3-CBC", privateKeyPassword,
					CryptoTools.createSecureRandom()).generate();
			generationException = null;
		} catch (PemGenerationException e) {
			generationException = e;
			pemObject = new PemObject("RSA PRIVATE KEY", null);
		}
	}

	@Override
	public int engineSize() {
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException {
		if (generationException != null) {
			throw new IOException(generationException);
		}
		// The writer uses the platform default charset and is flushed but not closed, so the
		// caller keeps ownership of the stream.
		PemWriter pemWriter = new PemWriter(new OutputStreamWriter(stream));
		pemWriter.writeObject(new PemObjectGenerator() {
			@Override
			public PemObject generate() throws PemGenerationException {
				return pemObject;
			}
		});
		pemWriter.flush();
	}

	protected PemObject getPemObject() {
		return pemObject;
	}

	protected boolean isPrivateKey() {
		if (getPemObject() == null) {
			return false;
		}
		// The decision rests on the PEM type label alone.
		return "RSA PRIVATE KEY".equals(getPemObject().getType())
				|| "DSA PRIVATE KEY".equals(getPemObject().getType())
				|| "EC PRIVATE KEY".equals(getPemObject().getType());
	}

	protected void setPemObject(PemObject pemObject) {
		this.pemObject = pemObject;
	}

}
