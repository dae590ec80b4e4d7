/*
 * Holds the settings of a remote signing service, read from one preferences node, and turns the
 * selected SSL client certificate into a key store for client authentication. getSslClientCert
 * chains the steps: the selector stored in the preferences is looked up as a certificate, its
 * private key provider unlocks the key with the stored password, and key and certificate go into a
 * fresh in-memory PKCS12 store. A shared static instance, replaced by every newly constructed one,
 * gives callers such as the signer access through get(). The preferences node is resolved lazily
 * under the instance lock.
 */
package de.obvara.security.device.ais;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * The settings of the AIS remote signing service: service address, customer
 * name and the SSL client certificate (with its password) the service is
 * accessed with. They are kept in the preferences.
 */
public class AisEnvironment implements IPreferencesSupport {

	private static final ILogger Log = LogTools.getLogger(AisEnvironment.class);

	/**
	 * Set during class initialization; the constructor also assigns itself here, so any instance
	 * created later replaces this one for every caller of get().
	 */
	private static AisEnvironment ACTIVE = new AisEnvironment();

	public static final String PREF_SERVICE_ADDRESS = "serviceAddress"; //$NON-NLS-1$

	public static final String PREF_CUSTOMER_NAME = "customerName"; //$NON-NLS-1$

	public static final String PREF_SSL_CLIENT_CERT = "sslClientCert"; //$NON-NLS-1$

	public static final String PREF_SSL_CLIENT_CERT_PASSWORD = "sslClientCertPassword"; //$NON-NLS-1$

	public static AisEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	/**
	 * Each construction makes the new instance the active one, even if another instance is already
	 * in use.
	 */
	public AisEnvironment() {
		ACTIVE = this;
	}

	public String getCustomerName() {
		// An unset name yields an empty string rather than null.
		return getPreferences().get(PREF_CUSTOMER_NAME, ""); //$NON-NLS-1$
	}

	@Override
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot()
					.node("com.rentatix.prefs.security.common/ais"); //$NON-NLS-1$
		}
		return preferences;
	}

	public String getServiceAddress() {
		return getPreferences().get(PREF_SERVICE_ADDRESS, ""); //$NON-NLS-1$
	}

	/**
	 * A key store with the SSL client certificate and its key (protected with the
	 * client certificate password), <code>null</code> if none is configured or
	 * accessible.
	 */
	public KeyStore getSslClientCert() {
		// Without a selected certificate there is nothing to build, and the password is never
		// read.
		IX509PublicKeyCertificate certificate = getSslClientCertificate();
		if (certificate == null) {
			return null;
		}
		Secret password = getSslClientCertPassword();
		try {
			// A certificate whose key cannot be located gives null rather than an exception.
			IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(certificate);
			if (keyProvider == null) {
				return null;
			}
			// The stored password is handed over as a constant provider, so unlocking the key
			// needs no interactive prompt.
			PrivateKey key = keyProvider.getPrivateKey(certificate,
					new ConstantPasswordProvider(password));
			KeyStore keyStore = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
			// A new KeyStore must be loaded before use; loading with nulls creates it empty,
			// otherwise setKeyEntry would fail.
			keyStore.load(null, null);
			// The key entry is protected with the same password that getSslClientCertPassword
			// returns, so a consumer must pair the two, as the signer does.
			keyStore.setKeyEntry("client", key, password.getChars(), //$NON-NLS-1$
					new Certificate[] { certificate.toJavaCertificate() });
			return keyStore;
		} catch (GeneralSecurityException | IOException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The SSL client certificate selected in the preferences.
	 */
	public IX509PublicKeyCertificate getSslClientCertificate() {
		String selector = getPreferences().get(PREF_SSL_CLIENT_CERT, null);
		if (selector == null) {
			return null;
		}
		try {
			// The stored selector string is turned into a certificate filter, and the global
			// certificate provider is searched with it.
			IX509Certificate certificate = CertificateProviderTools.lookupCertificate(
					CertificateProvider.get(), CertificateFilterTools.createCertificateFilter(selector));
			// A match that is not a public-key certificate counts as not found.
			return certificate instanceof IX509PublicKeyCertificate
					? (IX509PublicKeyCertificate) certificate : null;
		} catch (ObjectCreationException e) {
			return null;
		}
	}

	public Secret getSslClientCertPassword() {
		// An unset password yields Secret.EMPTY, never null.
		return PreferencesTools.getSecret(getPreferences(), PREF_SSL_CLIENT_CERT_PASSWORD,
				Secret.EMPTY);
	}

}
