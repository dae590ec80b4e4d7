package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A keystore file of any supported type: JKS/JCEKS, PKCS #12, PEM (certificate or private
 * key), a single DER certificate, PKCS #7 certificate bags (read as certificate entries).
 */
public class KeyStoreFacade extends CommonKeyStore {

	/**
	 * A read-only keystore of the certificates of a PKCS #7 certificate bag, each a certificate
	 * entry named by its subject.
	 */
	protected static class PKCS7KeyStoreSpi extends KeyStoreSpi {

		private final Map<String, Certificate> certificates = new LinkedHashMap<String, Certificate>();

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(certificates.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return certificates.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			throw new KeyStoreException("read only"); //$NON-NLS-1$
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return certificates.get(alias);
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
				if (entry.getValue().equals(cert)) {
					return entry.getKey();
				}
			}
			return null;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return null;
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return certificates.containsKey(alias);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return false;
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) throws IOException {
			certificates.clear();
			if (stream == null) {
				return;
			}
			try {
				for (Certificate each : CertificateFactory.getInstance("X.509").generateCertificates(stream)) { //$NON-NLS-1$
					String alias = each instanceof X509Certificate
							? ((X509Certificate) each).getSubjectX500Principal().getName()
							: String.valueOf(certificates.size());
					while (certificates.containsKey(alias)) {
						alias = alias + "'"; //$NON-NLS-1$
					}
					certificates.put(alias, each);
				}
			} catch (CertificateException e) {
				throw new IOException(e);
			}
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("read only"); //$NON-NLS-1$
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("read only"); //$NON-NLS-1$
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
				throws KeyStoreException {
			throw new KeyStoreException("read only"); //$NON-NLS-1$
		}

		@Override
		public int engineSize() {
			return certificates.size();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) throws IOException {
			throw new IOException("read only"); //$NON-NLS-1$
		}
	}

	public static final String TYPE_CER = "CER"; //$NON-NLS-1$

	public static final String TYPE_JKS = "JKS"; //$NON-NLS-1$

	public static final String TYPE_PEM = "PEM"; //$NON-NLS-1$

	public static final String TYPE_PKCS12 = "PKCS12"; //$NON-NLS-1$

	public static final String TYPE_PKCS7 = "PKCS7"; //$NON-NLS-1$

	private static final Provider SPI_PROVIDER = new Provider("obvara-keystore", "1.0", //$NON-NLS-1$ //$NON-NLS-2$
			"keystores over single certificate and PEM files") { //$NON-NLS-1$
		private static final long serialVersionUID = 1L;
	};

	public static KeyStoreFacade createPKCS12(ILocator locator) {
		return new KeyStoreFacade(locator, TYPE_PKCS12);
	}

	public static KeyStoreFacade createJKS(ILocator locator) {
		return new KeyStoreFacade(locator, TYPE_JKS);
	}

	/**
	 * A new, empty (loaded) JKS keystore.
	 */
	public static KeyStore emptyJKSKeyStore() throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException {
		KeyStore result = KeyStore.getInstance(TYPE_JKS);
		result.load(null, null);
		return result;
	}

	/**
	 * The keystore type of the resource, by its extension or its first bytes; null if unknown.
	 */
	public static String guessType(ILocator locator) {
		if (isJKS(locator)) {
			return TYPE_JKS;
		}
		if (isPKCS12(locator)) {
			return TYPE_PKCS12;
		}
		if (isPEM(locator)) {
			return TYPE_PEM;
		}
		if (isPKCS7(locator)) {
			return TYPE_PKCS7;
		}
		if (isCER(locator) || isATZ(locator)) {
			return TYPE_CER;
		}
		return null;
	}

	public static boolean isCER(ILocator locator) {
		return hasExtension(locator, "cer", "crt", "der"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static boolean isJKS(ILocator locator) {
		if (hasExtension(locator, "jks", "jceks", "keystore", "ks")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return true;
		}
		byte[] head = readHead(locator, 4);
		// JKS magic FEEDFEED, JCEKS magic CECECECE
		return head != null && ((head[0] == (byte) 0xFE && head[1] == (byte) 0xED && head[2] == (byte) 0xFE
				&& head[3] == (byte) 0xED) || (head[0] == (byte) 0xCE && head[1] == (byte) 0xCE
				&& head[2] == (byte) 0xCE && head[3] == (byte) 0xCE));
	}

	public static boolean isPEM(ILocator locator) {
		if (hasExtension(locator, "pem", "key")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		byte[] head = readHead(locator, 10);
		return head != null && new String(head, java.nio.charset.StandardCharsets.US_ASCII).startsWith("-----BEGIN"); //$NON-NLS-1$
	}

	public static boolean isPKCS12(ILocator locator) {
		return hasExtension(locator, "p12", "pfx"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isPKCS7(ILocator locator) {
		return hasExtension(locator, "p7b", "p7c", "p7", "spc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	protected static byte[] readHead(ILocator locator, int length) {
		if (locator == null || !locator.exists() || locator.isDirectory()) {
			return null;
		}
		try (InputStream in = locator.getInputStream()) {
			byte[] result = in.readNBytes(length);
			return result.length == length ? result : null;
		} catch (IOException e) {
			return null;
		}
	}

	public KeyStoreFacade(ILocator locator, String type) {
		super(locator, type);
	}

	@Override
	protected KeyStore createKeyStore() throws KeyStoreException {
		String type = getType();
		if (TYPE_PEM.equals(type)) {
			return wrap(new PEMKeyStoreSpi(), type);
		}
		if (TYPE_CER.equals(type)) {
			return wrap(new X509KeyStoreSpi(), type);
		}
		if (TYPE_PKCS7.equals(type)) {
			return wrap(new PKCS7KeyStoreSpi(), type);
		}
		if (TYPE_JKS.equals(type)) {
			// the JDK's JKS keystore also reads JCEKS and PKCS #12 files
			return KeyStore.getInstance(TYPE_JKS);
		}
		return KeyStore.getInstance(type);
	}

	protected KeyStore wrap(KeyStoreSpi spi, String type) {
		return new KeyStore(spi, SPI_PROVIDER, type) {
		};
	}
}
