/*
 * Hardware key store device that loads its key store through the nCipher JCE provider on first use
 * and exposes signing keys as principals. Principals are built lazily from the certificate
 * provider: only X.509 certificates with a private key are taken, and each resulting principal is
 * cached on its certificate. The loaded flag and the certificate provider are reset together, so
 * refresh rebuilds principals on the next access. The passphrase comes from configuration first,
 * then from the device provider.
 */
package de.obvara.security.device.thales.device;

import com.ncipher.provider.nCRuntimeException;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.X509PrincipalValidator;
import de.obvara.security.device.thales.certificate.ThalesCertificateProviderImpl;
import de.obvara.security.device.thales.signing.ThalesSignerFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FactoredBy(factory = ThalesDeviceProvider.class)
public class ThalesDevice extends CommonDevice<ThalesDeviceProvider> {
	public static final String KEYSTORE_TYPE = "ncipher.sworld";
	public static final String JCE_PROVIDER = "nCipherKM";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Attribute key under which a certificate caches its ThalesPrincipal, so repeated lookups
	 * return the same object.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal");

	private String keyStoreId;

	private KeyStore keyStore;

	private Secret passphrase;

	private ICertificateProvider certificateProvider;

	private boolean loaded = false;

	/**
	 * Default validator; configure replaces it only when a "principalValidation" element is
	 * present.
	 */
	private X509PrincipalValidator validator = new X509PrincipalValidator();

	protected ThalesDevice(ThalesDeviceProvider deviceProvider, String id) {
		super(deviceProvider, id);
	}

	@Override
	public void configure(IElement data) throws ConfigurationException {
		super.configure(data);
		IElement validationElement = data.element("principalValidation");
		if (validationElement != null) {
			validator = new X509PrincipalValidator();
			validator.configure(validationElement);
		}
		setKeyStoreId(ElementTools.getString(data, "keyStoreId", null));
		// Passphrase is read as a hidden secret; null when absent, which triggers the provider
		// fallback in loadKeyStore.
		setPassphrase(ElementTools.getSecretHide(data, "passphrase", null));
	}

	public IPrincipal createPrincipal(IX509Certificate certificate) {
		return createPrincipal(certificate, true);
	}

	protected ThalesPrincipal createPrincipal(IX509Certificate certificate,
			boolean hasKey) {
		// A cached principal is returned as is, without validating it again or changing its
		// key-owner flag.
		ThalesPrincipal principal = (ThalesPrincipal) certificate
				.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			// Only public-key certificates get a principal.
			if (certificate instanceof IX509PublicKeyCertificate) {
				principal = new ThalesPrincipal(this,
						(IX509PublicKeyCertificate) certificate);
				principal.setKeyOwner(hasKey);
			}
			validator.validate(principal);
			certificate.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		// Principals are gathered once per certificate provider; setCertificateProvider clears
		// this flag.
		if (!loaded) {
			List<IPrincipal> principals = new ArrayList<IPrincipal>();
			if (getCertificateProvider() != null) {
				X509CertificateSelector certificateSelector = new X509CertificateSelector();
				// Accept only public-key certificates that have a matching private key, since only
				// those can sign.
				certificateSelector.setAcceptAttributeCertificates(false);
				certificateSelector.setHasPrivateKey(true);
				Iterator<?> it = getCertificateProvider().lookupCertificates(
						certificateSelector);
				while (it.hasNext()) {
					IX509Certificate certificate = (IX509Certificate) it.next();
					ThalesPrincipal principal = createPrincipal(certificate,
							true);
					if (principal != null) {
						principals.add(principal);
					}
				}
			}
			loaded = true;
			// The flag is set before setPrincipals, and an empty list is stored when no provider
			// exists.
			setPrincipals(principals);
		}
	}

	public ICertificateProvider getCertificateProvider() {
		if (certificateProvider == null) {
			// Created lazily with this device as its key source, so the first call after refresh
			// builds a new provider.
			setCertificateProvider(new ThalesCertificateProviderImpl(this));
		}
		return certificateProvider;
	}

	public KeyStore getKeyStore() {
		if (keyStore == null) {
			// If loading fails, keyStore stays null and the next call tries again.
			loadKeyStore();
		}
		return keyStore;
	}

	public String getKeyStoreId() {
		return keyStoreId;
	}

	protected Secret getPassphrase() {
		return passphrase;
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory factory = new ThalesSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

	protected void loadKeyStore() {
		Log.info("Loading Thales key store + ", getKeyStoreId() + "...");
		StringLocator locator = new StringLocator(getKeyStoreId(), "thales.dat");
		try (InputStream inputStream = locator.getInputStream()) {
			KeyStore myKeyStore = KeyStore.getInstance( KEYSTORE_TYPE, JCE_PROVIDER);
			// Order of sources: the device's configured passphrase, then the provider's password
			// provider.
			Secret password = getPassphrase();
			if (password == null) {
				IPasswordProvider passwordProvider = getDeviceProvider()
						.getPassphrase();
				if (passwordProvider != null) {
					password = passwordProvider.getPassword();
				}
			}
			char[] passwd;
			// A null or empty secret is passed as a null password, which KeyStore.load accepts.
			if ((password == null) || password.isEmpty()) {
				passwd = null;
			} else {
				passwd = password.getChars();
			}
			myKeyStore.load( inputStream, passwd);
			setKeyStore(myKeyStore);
			Log.info("Thales key store loaded.");
		} catch (IOException | GeneralSecurityException | nCRuntimeException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	public void refresh() {
		loadKeyStore();
		// Drops the provider and clears the loaded flag so that principals are built again.
		setCertificateProvider(null);
	}

	protected void setCertificateProvider(
			ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
		// Clearing the flag makes ensurePrincipalsAvailable rebuild principals from the new
		// provider.
		this.loaded = false;
	}

	protected void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setKeyStoreId(String keyStoreId) {
		this.keyStoreId = keyStoreId;
	}

	protected void setPassphrase(Secret password) {
		this.passphrase = password;
	}
}
