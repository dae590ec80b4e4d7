/*
 * Carries the certificate values of a signature as given: the array reference is stored and
 * returned unchanged, without a copy or a null check, so callers share it.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;

/**
 * The plain {@link ICertificateValuesAttribute}.
 */
public class CertificateValuesAttribute implements ICertificateValuesAttribute {

	private final IX509PublicKeyCertificate[] certificateValues;

	public CertificateValuesAttribute(IX509PublicKeyCertificate[] certificateValues) {
		super();
		this.certificateValues = certificateValues;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificateValues() {
		return certificateValues;
	}

}
