/*
 * Exposes a single ISigner as a one-entry JCA key store, so JCA code can look up a key and
 * certificate chain for that signer. The one alias is the decimal serial number of the first
 * certificate in the signer's certificate path; it is computed on first use, cached, and every
 * alias lookup compares against it. The key handed out is a shared placeholder with no key
 * material. It only marks the entry for WrappedSignerSignatureSpi, whose engineInitSign accepts
 * nothing else.
 */
package de.obvara.security.standard.signing.jca;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.SingleObjectEnumeration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * A {@link KeyStoreSpi} impl that contains an
 * {@link de.obvara.security.app.signature.ISigner} as KeyPair.
 * <p>
 * The {@link de.obvara.security.app.signature.ISigner} is expected to be a signer of "basic"
 * level.
 */
public class WrappedSignerKeystoreSpi extends KeyStoreSpi {

	/**
	 * Type that WrappedSignerSignatureSpi.engineInitSign checks for to recognise the placeholder
	 * key from this store.
	 */
	public interface PrivateKey extends java.security.PrivateKey {
		// empty marker interface
	}

	/**
	 * Single shared instance returned for every matching engineGetKey call; getEncoded and
	 * getFormat return null because no key material is held here, while the algorithm reports RSA.
	 */
	private static final PrivateKey privateKey = new PrivateKey() {

		@Override
		public String getAlgorithm() {
			return "RSA";
		}

		@Override
		public byte[] getEncoded() {
			return null;
		}

		@Override
		public String getFormat() {
			return null;
		}
	};

	private ISigner digestSigner;

	private String alias;

	/**
	 * Throws IllegalArgumentException when the signer is not basic level; a null signer fails with
	 * NullPointerException at the isBasic call.
	 */
	public WrappedSignerKeystoreSpi(ISigner digestSigner) {
		super();
		this.digestSigner = digestSigner;
		if (!digestSigner.isBasic()) {
			throw new IllegalArgumentException("digestSigner must be on basic level");
		}
	}

	@Override
	public Enumeration<String> engineAliases() {
		return new SingleObjectEnumeration<String>(getAlias());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// Yields the first certificate of the signer's path, or null when the alias differs or
		// conversion to a Java certificate fails.
		if (getAlias().equals(alias)) {
			try {
				return getCertificate().toJavaCertificate();
			} catch (CertificateException ex) {
				// not convertible, treated as no certificate
			}
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert instanceof X509Certificate) {
			// Matches by serial number only: a certificate with serial 4660 yields alias "4660",
			// which equals the stored alias whenever the signer's first certificate also has
			// serial 4660, whatever its issuer.
			BigInteger serial = ((X509Certificate) cert).getSerialNumber();
			String alias = serial.toString();
			if (getAlias().equals(alias)) {
				return alias;
			}
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		if (getAlias().equals(alias)) {
			IX509PublicKeyCertificate[] certificatePath = digestSigner.getCertificatePath();
			Certificate[] certs = new Certificate[certificatePath.length];
			// If any element fails to convert, the whole chain is dropped and null is returned,
			// never a partially filled array.
			try {
				for (int i = 0; i < certificatePath.length; i++) {
					certs[i] = certificatePath[i].toJavaCertificate();
				}
				return certs;
			} catch (CertificateException ex) {
				// not convertible, treated as no chain
			}
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] arg1) {
		if (getAlias().equals(alias)) {
			return privateKey;
		}
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineLoad(InputStream stream, char[] arg1) throws IOException, NoSuchAlgorithmException, CertificateException {
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate arg1) {
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] arg1, Certificate[] arg2) {
	}

	@Override
	public void engineSetKeyEntry(String alias, Key arg1, char[] arg2, Certificate[] arg3) {
	}

	@Override
	public int engineSize() {
		// Fixed at one entry to agree with engineAliases, which always enumerates exactly the one
		// alias.
		return 1;
	}

	@Override
	public void engineStore(OutputStream arg0, char[] arg1) {
	}

	/**
	 * Requires the signer's certificate path to hold at least one element, since an empty path
	 * throws ArrayIndexOutOfBoundsException in getCertificate. The serial is rendered in decimal,
	 * so serial 0x1F becomes "31".
	 */
	private String getAlias() {
		if (alias == null) {
			alias = getCertificate().getSerialNumber().toString();
		}
		return alias;
	}

	private IX509PublicKeyCertificate getCertificate() {
		return digestSigner.getCertificatePath()[0];
	}

}
