/*
 * Certificate provider that forwards to the library's PKCS#11 certificate provider only while the
 * environment's integrate-certificates setting is on. While the setting is off it reports no
 * certificates: containsCertificate is false and lookups return an empty iterator.
 */
package de.obvara.stage.security.device.pkcs11.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Collections;
import java.util.Iterator;

public class PKCS11CertificateProvider implements ICertificateProvider {

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (!isActive()) {
			return false;
		}
		return getImpl().containsCertificate(certificate);
	}

	protected ICertificateProvider getImpl() {
		// Fully qualified because the delegate has the same simple name as this class.
		return de.obvara.security.device.pkcs11.certificate.PKCS11CertificateProvider
				.get();
	}

	protected boolean isActive() {
		// Read on every call, so a change to the setting takes effect on the next lookup.
		return PKCS11Environment.get().isIntegrateCertificates();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		if (!isActive()) {
			return Collections.emptyIterator();
		}
		return getImpl().lookupCertificates(filter);
	}

}
