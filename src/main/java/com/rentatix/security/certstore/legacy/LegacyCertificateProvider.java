/*
 * A composite certificate provider that registers the legacy store's certificate provider on first
 * use. Each query override calls initialize before delegating to the composite. The synchronized
 * flag makes registration happen at most once, and when the environment offers no provider the
 * composite stays empty.
 */
package com.rentatix.security.certstore.legacy;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Iterator;
import java.util.List;

public class LegacyCertificateProvider extends CompositeCertificateProvider {
	private boolean initialized = false;

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		initialize();
		return super.containsCertificate(certificate);
	}

	@Override
	public List<ICertificateProvider> getCertificateProviders() {
		initialize();
		return super.getCertificateProviders();
	}

	protected synchronized void initialize() {
		if (initialized) {
			return;
		}
		// Setting the flag before the lookup means a null provider is not looked up again on later
		// calls.
		initialized = true;
		ICertificateProvider legacyProvider = LegacyCertificateStoreEnvironment
				.get().getCertificates();
		if (legacyProvider != null) {
			registerCertificateProvider(legacyProvider);
		}
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter certificateFilter) {
		initialize();
		return super.lookupCertificates(certificateFilter);
	}
}
