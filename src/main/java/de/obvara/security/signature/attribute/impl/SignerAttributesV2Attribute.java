/*
 * Holds the same data as the version 1 holder, but as its own class implementing the version 2
 * interface, so instanceof checks can tell the two versions apart. The certified and claimed
 * attribute arrays are stored and returned by reference, as given.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.signature.attribute.ISignerAttributesV2Attribute;

/**
 * The plain {@link ISignerAttributesV2Attribute}.
 */
public class SignerAttributesV2Attribute implements ISignerAttributesV2Attribute {

	private final IX509AttributeCertificate[] certifiedAttributes;

	private final IX509Attribute[] claimedAttributes;

	public SignerAttributesV2Attribute(IX509AttributeCertificate[] certifiedAttributes, IX509Attribute[] claimedAttributes) {
		super();
		this.certifiedAttributes = certifiedAttributes;
		this.claimedAttributes = claimedAttributes;
	}

	@Override
	public IX509AttributeCertificate[] getCertifiedAttributes() {
		return certifiedAttributes;
	}

	@Override
	public IX509Attribute[] getClaimedAttributes() {
		return claimedAttributes;
	}

}
