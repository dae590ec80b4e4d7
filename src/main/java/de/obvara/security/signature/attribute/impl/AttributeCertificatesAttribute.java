/*
 * Holds a signature's attribute certificates: the constructor keeps the caller's array itself, and
 * the getter returns that same array, so a null or empty array passes through unchanged.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeCertificatesAttribute;

/**
 * The plain {@link IAttributeCertificatesAttribute}.
 */
public class AttributeCertificatesAttribute implements IAttributeCertificatesAttribute {

	private final IX509AttributeCertificate[] attributeCertificates;

	public AttributeCertificatesAttribute(IX509AttributeCertificate[] attributeCertificates) {
		super();
		this.attributeCertificates = attributeCertificates;
	}

	@Override
	public IX509AttributeCertificate[] getAttributeCertificates() {
		return attributeCertificates;
	}

}
