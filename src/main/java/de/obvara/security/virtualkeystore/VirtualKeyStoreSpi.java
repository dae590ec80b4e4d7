/*
 * Exposes a virtual key store through the standard java.security KeyStoreSpi provider interface.
 * The backing store comes either from a stream parsed by VirtualKeyStoreTools or from a
 * VirtualLoadStoreParameter. That parameter also sets a type that limits the visible entries to
 * trusted, untrusted or ID entries, or shows all of them. Alias lookups first check membership
 * through the filtered aliases built on myEntries, and only then fetch the entry from the
 * unfiltered store, so entries hidden by the type behave as absent. Certificates are converted to
 * Java certificates only when they are X.509 public key certificates; when a conversion fails, the
 * result is null.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.IteratorEnumeration;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

public class VirtualKeyStoreSpi extends KeyStoreSpi {

	/**
	 * Type values that narrow the view; any other value, including null, shows all entries,
	 * because the comparisons in myEntries call equals on the constants.
	 */
	static public final String TYPE_TRUSTED = "trusted";

	static public final String TYPE_UNTRUSTED = "untrusted";

	static public final String TYPE_IDS = "ids";

	static public final String TYPE_ANY = "any";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Starts as an empty store, so calls made before any load see no entries; both engineLoad
	 * variants can replace it.
	 */
	private IVirtualKeyStore virtualKeyStore = new VirtualKeyStore();

	private String type = TYPE_ANY;

	@Override
	public Enumeration<String> engineAliases() {
		// Aliases come from the filtered entries, so with type trusted the alias of an untrusted
		// entry is not listed.
		return new IteratorEnumeration(
				new ConversionIterator<IVirtualKeyStoreEntry, String>(
						myEntries()) {

					@Override
					protected String createTargetObject(
							IVirtualKeyStoreEntry entry) {
						return entry.getAlias();
					}
				});
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineContainsAlias(java.lang.String)
	 */
	@Override
	public boolean engineContainsAlias(String alias) {
		// A linear scan over the filtered aliases; a null alias never matches.
		if (alias == null) {
			return false;
		}
		Enumeration e = engineAliases();
		while (e.hasMoreElements()) {
			String next = (String) e.nextElement();
			if (alias.equals(next)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineDeleteEntry(java.lang.String)
	 */
	@Override
	public void engineDeleteEntry(String alias) {
		// An alias hidden by the type filter is treated as unknown, so it is left in the store.
		if (!engineContainsAlias(alias)) {
			return;
		}
		virtualKeyStore.removeEntry(alias);
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineGetCertificate(java.lang.String)
	 */
	@Override
	public Certificate engineGetCertificate(String alias) {
		if (!engineContainsAlias(alias)) {
			return null;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		if (entry == null) {
			return null;
		}
		try {
			IX509Certificate certificate = entry.getCertificate();
			// Certificates of other kinds, and a null certificate, give null.
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				return null;
			}
			return ((IX509PublicKeyCertificate) certificate).toJavaCertificate();
		} catch (Exception e) {
			Log.log(Level.INFO, e.getMessage());
			Log.log(Level.TRACE, e.getMessage(), e);
			return null;
		}
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineGetCertificateAlias
	 * (java.security.cert.Certificate)
	 */
	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Returns the alias of the first filtered entry whose converted certificate equals cert.
		// Entries whose conversion throws are skipped, and cert must be non-null because equals is
		// called on it.
		for (Iterator<IVirtualKeyStoreEntry> it = myEntries(); it.hasNext();) {
			IVirtualKeyStoreEntry entry = it.next();
			try {
				IX509Certificate certificate = entry.getCertificate();
				if (certificate instanceof IX509PublicKeyCertificate) {
					Certificate next = ((IX509PublicKeyCertificate) certificate)
							.toJavaCertificate();
					if (cert.equals(next)) {
						return entry.getAlias();
					}
				}
			} catch (Exception e) {
				// ignore this one
			}
		}
		return null;
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineGetCertificateChain(java.lang.String)
	 */
	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		return null;
	}

	/*
	 * @see java.security.KeyStoreSpi#engineGetCreationDate(java.lang.String)
	 */
	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineGetKey(java.lang.String, char[])
	 */
	@Override
	public Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {
		// Aliases filtered out by the type give null, just like unknown ones.
		if (!engineContainsAlias(alias)) {
			return null;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		if (entry instanceof IVirtualKeyStoreIDEntry) {
			try {
				// Any failure from the entry, such as an IllegalStateException or an IOException,
				// is rethrown as UnrecoverableKeyException with the original as its cause, so
				// callers only see the checked exceptions this method declares.
				return ((IVirtualKeyStoreIDEntry) entry).getPrivateKey(Secret
						.hide(password));
			} catch (Exception e) {
				UnrecoverableKeyException result = new UnrecoverableKeyException(
						e.getMessage());
				result.initCause(e);
				throw result;
			}
		}
		// Entries that are not ID entries have no key.
		return null;
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineIsCertificateEntry(java.lang.String)
	 */
	@Override
	public boolean engineIsCertificateEntry(String alias) {
		if (!engineContainsAlias(alias)) {
			return false;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		return entry instanceof IVirtualKeyStoreEntry;
	}

	/*
	 * @see java.security.KeyStoreSpi#engineIsKeyEntry(java.lang.String)
	 */
	@Override
	public boolean engineIsKeyEntry(String alias) {
		if (!engineContainsAlias(alias)) {
			return false;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		// Only ID entries count as key entries.
		return entry instanceof IVirtualKeyStoreIDEntry;
	}

	/*
	 * @see java.security.KeyStoreSpi#engineLoad(java.io.InputStream,
	 * char[])
	 */
	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// A null stream leaves the current store in place, which for a fresh instance is the empty
		// store. The password is not used for loading.
		if (stream == null) {
			return;
		}
		virtualKeyStore = VirtualKeyStoreTools.createVirtualKeyStore(stream);
	}

	@Override
	public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException,
			NoSuchAlgorithmException, CertificateException {
		// Parameters of any other type go to the default KeyStoreSpi handling.
		if (!(param instanceof VirtualLoadStoreParameter)) {
			super.engineLoad(param);
			return;
		}
		VirtualLoadStoreParameter loadStoreParameter = (VirtualLoadStoreParameter) param;
		// The given store object is used directly, and its type replaces the current filter; a
		// later stream load keeps this type.
		virtualKeyStore = loadStoreParameter.getKeyStore();
		type = loadStoreParameter.getType();
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineSetCertificateEntry(java.lang.String,
	 * java.security.cert.Certificate)
	 */
	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String, byte[],
	 * java.security.cert.Certificate[])
	 */
	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException {
	}

	/*
	 * @see
	 * java.security.KeyStoreSpi#engineSetKeyEntry(java.lang.String,
	 * java.security.Key, char[], java.security.cert.Certificate[])
	 */
	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) throws KeyStoreException {
	}

	@Override
	public int engineSize() {
		// This counts the whole store rather than only the entries that match the type, so it can
		// differ from the number of aliases listed.
		return virtualKeyStore.size();
	}

	/*
	 * @see java.security.KeyStoreSpi#engineStore(java.io.OutputStream, char[])
	 */
	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// The whole store is written regardless of the type filter, and the password is not used.
		VirtualKeyStoreTools.serialize(virtualKeyStore, stream);
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the entries matching the store type
	 */
	protected Iterator<IVirtualKeyStoreEntry> myEntries() {
		try {
			return new FilterIterator<IVirtualKeyStoreEntry>(
					virtualKeyStore.entryIterator()) {
				@Override
				protected boolean accept(IVirtualKeyStoreEntry entry) {
					// The type is read on each accept call, so the filter follows the current type
					// rather than the type at the time the iterator was created.
					if (TYPE_TRUSTED.equals(VirtualKeyStoreSpi.this.getType())) {
						return entry.isTrusted();
					}
					if (TYPE_UNTRUSTED.equals(VirtualKeyStoreSpi.this.getType())) {
						return !entry.isTrusted();
					}
					if (TYPE_IDS.equals(VirtualKeyStoreSpi.this.getType())) {
						return entry instanceof IVirtualKeyStoreIDEntry;
					}
					return true;
				}
			};
		} catch (Exception e) {
			// An exception while the store iterator is being obtained is rethrown unchecked,
			// because the KeyStoreSpi methods that use myEntries cannot declare checked ones.
			throw new RuntimeException(e);
		}
	}
}
