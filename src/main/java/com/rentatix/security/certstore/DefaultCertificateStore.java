package com.rentatix.security.certstore;

import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * The certificate store over the {@link CertificateStoreEnvironment}: the library is the
 * environment's library, the certificates are those of the active virtual keystore storage.
 * Installing the store registers its certificates with the {@link CertificateProviderRegistry}, so
 * path building and validation find them.
 */
public class DefaultCertificateStore extends CertificateStore {

	/**
	 * The provider is kept so that uninstall() removes the same instance it registered, whatever
	 * the environment returns later.
	 */
	private ICertificateProvider registeredProvider;

	public DefaultCertificateStore() {
		super();
	}

	@Override
	public IMutableCertificateContainerNode getCertificateLibrary() {
		return CertificateStoreEnvironment.get().getCertificateLibrary();
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return CertificateStoreEnvironment.get().getCertificateProvider();
	}

	@Override
	protected synchronized void install() {
		super.install();
		ICertificateProvider provider = getCertificateProvider();
		// Without a provider nothing is registered, and uninstall() has nothing to remove.
		if (provider != null) {
			CertificateProviderRegistry.get().registerCertificateProvider(provider);
			registeredProvider = provider;
		}
	}

	@Override
	public void save() {
		// Entries are saved before the library tree that refers to them.
		CertificateStoreEnvironment.get().save();
		CertificateStoreTools.saveLibrary();
	}

	@Override
	protected synchronized void uninstall() {
		if (registeredProvider != null) {
			CertificateProviderRegistry.get().unregisterCertificateProvider(registeredProvider);
			registeredProvider = null;
		}
		super.uninstall();
	}
}
