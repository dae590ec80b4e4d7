package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A keystore file as certificate and private key provider: the JDK keystore of the file's type,
 * loaded with its password; certificates of key entries carry the alias.
 */
public abstract class CommonKeyStore implements ICertificateProvider, IPrivateKeyProvider {

	/**
	 * true if the resource is an ATZ certificate file (a DER certificate with the extension
	 * ".atz").
	 */
	public static boolean isATZ(ILocator locator) {
		// The check ignores case, so "X.ATZ" counts.
		return hasExtension(locator, "atz"); //$NON-NLS-1$
	}

	protected static boolean hasExtension(ILocator locator, String... extensions) {
		if (locator == null) {
			return false;
		}
		// the typed name is the local name with its extension
		String name = locator.getTypedName();
		// The full name is used only when there is no typed name.
		if (name == null) {
			name = locator.getFullName();
		}
		if (name == null) {
			return false;
		}
		// Locale.ROOT keeps the lowercasing independent of the default locale, for example for the
		// Turkish dotted and dotless i.
		name = name.toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			// Extensions are given without the dot; "atz" matches "x.atz" but not "xatz".
			if (name.endsWith("." + extension)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	private KeyStore keyStore;

	private final ILocator locator;

	/**
	 * This is the password from the last successful load. It opens private keys when no password
	 * provider supplies one.
	 */
	private Secret password;

	private final String type;

	protected CommonKeyStore(ILocator locator, String type) {
		super();
		this.locator = locator;
		this.type = type;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		for (IX509Certificate each : getCertificates()) {
			if (CertificateTools.equals(each, certificate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A new, empty JDK keystore of the type.
	 */
	protected abstract KeyStore createKeyStore() throws KeyStoreException;

	/**
	 * The certificate of the entry, null if there is none.
	 */
	public IX509PublicKeyCertificate getCertificate(String alias) throws KeyStoreException {
		Certificate certificate = getKeyStore().getCertificate(alias);
		if (!(certificate instanceof X509Certificate)) {
			return null;
		}
		IX509PublicKeyCertificate result = CertificateTools.wrapJDKCert((X509Certificate) certificate);
		// The alias attribute lets lookupAlias find the entry directly instead of comparing
		// encodings.
		result.setAttribute(ATTR_ALIAS, alias);
		if (result instanceof CommonX509Certificate) {
			// the keystore provides the certificate and its key (PrivateKeyProviderTools)
			((CommonX509Certificate) result).setCertificateProvider(this);
		}
		return result;
	}

	/**
	 * The attribute of the certificates holding their alias in this keystore.
	 */
	public static final String ATTR_ALIAS = "keystore.alias"; //$NON-NLS-1$

	/**
	 * The chain of the key entry, the key's certificate first.
	 */
	public IX509PublicKeyCertificate[] getCertificateChain(String alias) throws KeyStoreException {
		Certificate[] chain = getKeyStore().getCertificateChain(alias);
		if (chain == null) {
			// An unknown alias, or an entry without a chain, gives an empty array, never null.
			return new IX509PublicKeyCertificate[0];
		}
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();
		for (Certificate each : chain) {
			// Certificates that are not X.509 are dropped, and chain members get no alias
			// attribute.
			if (each instanceof X509Certificate) {
				result.add(CertificateTools.wrapJDKCert((X509Certificate) each));
			}
		}
		return result.toArray(new IX509PublicKeyCertificate[result.size()]);
	}

	/**
	 * The certificates of the certificate entries (trusted certificates).
	 */
	public Iterator<IX509PublicKeyCertificate> getCertificateEntities() throws KeyStoreException {
		return getEntities(false);
	}

	/**
	 * All certificates of the keystore, of key and certificate entries.
	 */
	protected List<IX509Certificate> getCertificates() {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		// Unlike getKeyStore, an unloaded keystore gives an empty list instead of throwing.
		if (keyStore == null) {
			return result;
		}
		try {
			for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
				IX509PublicKeyCertificate certificate = getCertificate(e.nextElement());
				if (certificate != null) {
					result.add(certificate);
				}
			}
		} catch (KeyStoreException e) {
			// not loaded
		}
		return result;
	}

	protected Iterator<IX509PublicKeyCertificate> getEntities(boolean keys) throws KeyStoreException {
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();
		for (Enumeration<String> e = getKeyStore().aliases(); e.hasMoreElements();) {
			String alias = e.nextElement();
			boolean isKey = getKeyStore().isKeyEntry(alias);
			if (isKey == keys) {
				IX509PublicKeyCertificate certificate = getCertificate(alias);
				if (certificate != null) {
					result.add(certificate);
				}
			}
		}
		return result.iterator();
	}

	/**
	 * The certificate of the key entry, null if the alias is no key entry.
	 */
	public IX509PublicKeyCertificate getKey(String alias) throws KeyStoreException {
		if (!getKeyStore().isKeyEntry(alias)) {
			return null;
		}
		return getCertificate(alias);
	}

	/**
	 * The certificates of the key entries.
	 */
	public Iterator<IX509PublicKeyCertificate> getKeyEntities() throws KeyStoreException {
		return getEntities(true);
	}

	/**
	 * The loaded JDK keystore.
	 */
	public KeyStore getKeyStore() throws KeyStoreException {
		if (keyStore == null) {
			throw new KeyStoreException("keystore not loaded"); //$NON-NLS-1$
		}
		return keyStore;
	}

	public ILocator getLocator() {
		return locator;
	}

	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate, IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		String alias = lookupAlias(certificate);
		if (alias == null) {
			return null;
		}
		char[] keyPassword = null;
		// A password from the provider takes precedence over the load password. If neither exists,
		// getKey receives a null password.
		if (passwordProvider != null && passwordProvider.getPassword() != null) {
			keyPassword = passwordProvider.getPassword().getChars();
		} else if (password != null) {
			keyPassword = password.getChars();
		}
		try {
			Key key = getKeyStore().getKey(alias, keyPassword);
			// An entry whose key is not a private key gives null.
			return key instanceof PrivateKey ? (PrivateKey) key : null;
		} catch (UnrecoverableKeyException e) {
			// This must be caught before GeneralSecurityException, its supertype, so a wrong
			// password reaches callers unwrapped.
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	@Override
	public String getProviderName() {
		return null;
	}

	public String getType() {
		return type;
	}

	@Override
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		String alias = lookupAlias(certificate);
		try {
			// With no alias, getKeyStore is never reached; lookupAlias already gives null when
			// nothing is loaded.
			return alias != null && getKeyStore().isKeyEntry(alias);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	public boolean isLoaded() {
		return keyStore != null;
	}

	/**
	 * Load the keystore from its resource; a missing resource gives an empty keystore.
	 */
	public void load(Secret password) throws IOException, KeyStoreException {
		KeyStore store = createKeyStore();
		char[] chars = password == null ? null : password.getChars();
		try {
			// A missing locator or resource loads from a null stream, which in the JDK gives an
			// empty, usable keystore.
			if (locator == null || !locator.exists()) {
				store.load(null, chars);
			} else {
				try (InputStream in = locator.getInputStream()) {
					store.load(in, chars);
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		// The fields are set only after a successful load, so a failed load keeps the previous
		// keystore and password.
		this.keyStore = store;
		this.password = password;
	}

	protected String lookupAlias(IX509PublicKeyCertificate certificate) {
		if (certificate == null || keyStore == null) {
			return null;
		}
		Object alias = certificate.getAttribute(ATTR_ALIAS);
		try {
			// The stored alias is used only if this keystore has it. Otherwise the encodings are
			// compared, and the first matching alias wins.
			if (alias instanceof String && keyStore.containsAlias((String) alias)) {
				return (String) alias;
			}
			for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
				String each = e.nextElement();
				Certificate c = keyStore.getCertificate(each);
				// A certificate that cannot be encoded makes the whole lookup give null.
				if (c != null && Arrays.equals(c.getEncoded(), certificate.getEncoded())) {
					return each;
				}
			}
		} catch (GeneralSecurityException e) {
			return null;
		}
		return null;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		if (keyStore == null) {
			// An unloaded keystore yields no certificates rather than an exception.
			return Collections.<IX509Certificate> emptyList().iterator();
		}
		return CertificateTools.selectCertificates(filter, getCertificates());
	}

	@Override
	public String toString() {
		// Without a locator, this is the type followed by a single space.
		return type + " " + (locator == null ? "" : locator.getFullName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
