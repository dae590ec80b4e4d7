/*
 * Shared filter that accepts any non-null certificate and never asks for non-repudiation; UNIQUE
 * is the instance to use, as the constructor is protected.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

/**
 * Accepts every certificate.
 */
public class AllCertificateFilter implements IX509CertificateFilter {

	public static final AllCertificateFilter UNIQUE = new AllCertificateFilter();

	protected AllCertificateFilter() {
		super();
	}

	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		return targetCertificate != null;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}
}
