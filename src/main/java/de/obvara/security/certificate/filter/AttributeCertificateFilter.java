/*
 * Shared filter that accepts a certificate only when it implements IX509AttributeCertificate, so
 * null and public key certificates are refused; it never asks for non-repudiation, and UNIQUE is
 * its shared instance.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;

/**
 * Accepts attribute certificates only.
 */
public class AttributeCertificateFilter implements IX509CertificateFilter {

	public static final AttributeCertificateFilter UNIQUE = new AttributeCertificateFilter();

	protected AttributeCertificateFilter() {
		super();
	}

	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		return targetCertificate instanceof IX509AttributeCertificate;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}
}
