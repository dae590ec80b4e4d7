/*
 * Exposes the certificates held in the key store of one Thales device and hands out the private
 * keys of its key entries. getCertificates walks every alias of the device's current key store and
 * wraps each readable certificate. For CommonX509Certificate instances it also records this
 * provider on the certificate. containsCertificate and lookupCertificates filter that list, which
 * is read again on each call, so the results follow whatever key store the device returns at the
 * time. getKeyAlias finds the key entry whose certificate equals a given one, and hasPrivateKey
 * and getPrivateKey build on it.
 */
package de.obvara.security.device.thales.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.device.thales.device.ThalesDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The certificates of the key store of one {@link ThalesDevice}, and the private keys of its key
 * entries (the certificates name this provider, so they lead to the device and its keys).
 */
public class ThalesCertificateProviderImpl implements ICertificateProvider,
		IDeviceSupport, IPrivateKeyProvider {

	private static final ILogger Log = LogTools.getLogger(ThalesCertificateProviderImpl.class);

	private final ThalesDevice device;

	public ThalesCertificateProviderImpl(ThalesDevice device) {
		super();
		this.device = device;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Each call compares against a freshly read list, so the cost grows with the number of
		// aliases; a null key store gives false.
		for (IX509Certificate candidate : getCertificates()) {
			if (CertificateTools.equals(candidate, certificate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The certificates of the key entries in the device's key store.
	 */
	protected List<IX509Certificate> getCertificates() {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		KeyStore keyStore = device.getKeyStore();
		// Without a key store the result is an empty list rather than null, so callers can iterate
		// without checks.
		if (keyStore == null) {
			return result;
		}
		try {
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				Certificate certificate = keyStore.getCertificate(alias);
				// Aliases whose getCertificate returns null add nothing.
				if (certificate == null) {
					continue;
				}
				try {
					IX509Certificate x509 = CertificateTools.createCertificate(certificate);
					// Only CommonX509Certificate instances can record their provider; other
					// certificate types are added without it.
					if (x509 instanceof CommonX509Certificate) {
						((CommonX509Certificate) x509).setCertificateProvider(this);
					}
					result.add(x509);
				} catch (CertificateException e) {
					// An unreadable certificate is logged and skipped, so the rest of the store is
					// still listed.
					Log.warn("certificate " + alias + " not readable", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} catch (KeyStoreException e) {
			// A failure of the key store itself ends the walk; the certificates gathered so far
			// are still returned.
			Log.warn(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public ThalesDevice getDevice() {
		return device;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		for (IX509Certificate certificate : getCertificates()) {
			// A null filter accepts every certificate.
			if (filter == null || filter.accept(certificate)) {
				result.add(certificate);
			}
		}
		return result.iterator();
	}

	/**
	 * The alias of the key entry whose certificate is <code>certificate</code>, or null.
	 */
	protected String getKeyAlias(IX509PublicKeyCertificate certificate) throws KeyStoreException {
		KeyStore keyStore = device.getKeyStore();
		if (keyStore == null || certificate == null) {
			return null;
		}
		for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			Certificate candidate = keyStore.getCertificate(alias);
			try {
				// Only key entries count, so a certificate-only entry with an equal certificate
				// yields no alias; the first match in enumeration order wins.
				if (keyStore.isKeyEntry(alias) && candidate != null
						&& CertificateTools.equals(CertificateTools.createCertificate(candidate), certificate)) {
					return alias;
				}
			} catch (CertificateException e) {
				Log.warn("certificate " + alias + " not readable", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}

	/**
	 * The key of the entry; a key protected by the module needs no passphrase (none is asked).
	 */
	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate, IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException {
		try {
			String alias = getKeyAlias(certificate);
			if (alias == null) {
				return null;
			}
			// A null password provider and an empty secret both end as a null password for
			// KeyStore.getKey.
			Secret passphrase = passwordProvider == null ? null : passwordProvider.getPassword();
			return (PrivateKey) device.getKeyStore().getKey(alias,
					passphrase == null || passphrase.isEmpty() ? null : passphrase.getChars());
		} catch (UnrecoverableKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public String getProviderName() {
		KeyStore keyStore = device.getKeyStore();
		// The name of the JCA provider behind the key store, or null without a key store.
		return keyStore == null ? null : keyStore.getProvider().getName();
	}

	@Override
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		try {
			// A key store error counts as having no key.
			return getKeyAlias(certificate) != null;
		} catch (KeyStoreException e) {
			return false;
		}
	}

}
