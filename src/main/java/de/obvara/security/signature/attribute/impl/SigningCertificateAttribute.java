/*
 * Holds the signing-certificate references of a signature as one array, stored and returned by
 * reference; it may hold several entries, in whatever order the caller supplied.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;

/**
 * The plain {@link ISigningCertificateAttribute}.
 */
public class SigningCertificateAttribute implements ISigningCertificateAttribute {

	private final ISigningCertificate[] signingCertificates;

	public SigningCertificateAttribute(ISigningCertificate[] signingCertificates) {
		super();
		this.signingCertificates = signingCertificates;
	}

	@Override
	public ISigningCertificate[] getSigningCertificates() {
		return signingCertificates;
	}

}
