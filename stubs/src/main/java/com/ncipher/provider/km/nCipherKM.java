// Stand-in for the nCipher (Thales) HSM's JCE provider "nCipherKM": key store "ncipher.sworld" kept in a PKCS#12 file, RSA and ECDSA signing with its keys in software.
package com.ncipher.provider.km;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

/**
 * The HSM stand-in as a JCE provider, installed like the real one through the JDK's security
 * properties (<code>security.provider.N=com.ncipher.provider.km.nCipherKM</code>). Its key store
 * "ncipher.sworld" is loaded from a stream holding the key store's identifier, here the path of a
 * PKCS#12 file standing in for the security world's key store; a key asked for
 * without a passphrase is opened with the passphrase the store was loaded with (module
 * protection). Signatures "NONEwithRSA" and "NONEwithECDSA" sign with those keys.
 */
public class nCipherKM extends Provider {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "nCipherKM";

	public nCipherKM() {
		super(NAME, "1.0", "nCipher HSM stand-in");
		put("KeyStore.ncipher.sworld", SecurityWorld.class.getName());
		put("Signature.NONEwithRSA", RawSignature.RSA.class.getName());
		put("Signature.NONEwithECDSA", RawSignature.ECDSA.class.getName());
	}

	/**
	 * The security world: a PKCS#12 key store.
	 */
	public static class SecurityWorld extends KeyStoreSpi {

		private final KeyStore store;

		private char[] passphrase;

		public SecurityWorld() throws KeyStoreException {
			store = KeyStore.getInstance("PKCS12");
		}

		@Override
		public Enumeration<String> engineAliases() {
			try {
				return store.aliases();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			try {
				return store.containsAlias(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			store.deleteEntry(alias);
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			try {
				return store.getCertificate(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			try {
				return store.getCertificateAlias(cert);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			try {
				return store.getCertificateChain(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			try {
				return store.getCreationDate(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] password)
				throws NoSuchAlgorithmException, UnrecoverableKeyException {
			// a key's passphrase is the world's (BouncyCastle's PKCS#12, when installed first, checks none)
			if (password != null && password.length > 0 && !Arrays.equals(password, passphrase)) {
				throw new UnrecoverableKeyException("wrong passphrase"); //$NON-NLS-1$
			}
			try {
				return store.getKey(alias, passphrase);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			try {
				return store.isCertificateEntry(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			try {
				return store.isKeyEntry(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void engineLoad(InputStream stream, char[] password)
				throws IOException, NoSuchAlgorithmException, CertificateException {
			passphrase = password;
			if (stream == null) {
				store.load(null, password);
				return;
			}
			// the key store stream holds the key store's identifier: here the PKCS#12 file
			String file = new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim();
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, password);
			}
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			store.setCertificateEntry(alias, cert);
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			store.setKeyEntry(alias, key, chain);
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
				throws KeyStoreException {
			store.setKeyEntry(alias, key, password, chain);
		}

		@Override
		public int engineSize() {
			try {
				return store.size();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void engineStore(OutputStream stream, char[] password)
				throws IOException, NoSuchAlgorithmException, CertificateException {
			try {
				store.store(stream, password);
			} catch (KeyStoreException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * A signature over data the caller prepared (DigestInfo for RSA, the hash for ECDSA).
	 */
	public abstract static class RawSignature extends SignatureSpi {

		private final Signature signature;

		protected RawSignature(String algorithm) {
			// the computation of another installed provider
			Signature found = null;
			for (Provider provider : Security.getProviders("Signature." + algorithm)) {
				if (found == null && !NAME.equals(provider.getName())) {
					try {
						found = Signature.getInstance(algorithm, provider);
					} catch (GeneralSecurityException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			if (found == null) {
				throw new IllegalStateException("no " + algorithm);
			}
			signature = found;
		}

		@Override
		@Deprecated
		protected Object engineGetParameter(String param) throws InvalidParameterException {
			throw new InvalidParameterException(param);
		}

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			signature.initSign(privateKey);
		}

		@Override
		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			signature.initVerify(publicKey);
		}

		@Override
		@Deprecated
		protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
			throw new InvalidParameterException(param);
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			return signature.sign();
		}

		@Override
		protected void engineUpdate(byte b) throws SignatureException {
			signature.update(b);
		}

		@Override
		protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
			signature.update(b, off, len);
		}

		@Override
		protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
			return signature.verify(sigBytes);
		}

		/** "NONEwithRSA". */
		public static class RSA extends RawSignature {
			public RSA() {
				super("NONEwithRSA");
			}
		}

		/** "NONEwithECDSA". */
		public static class ECDSA extends RawSignature {
			public ECDSA() {
				super("NONEwithECDSA");
			}
		}
	}
}
