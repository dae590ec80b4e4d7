/*
 * Holds the signer's roles in two independent arrays: certified attributes as attribute
 * certificates and claimed attributes as plain X.509 attributes. Both are stored by reference
 * exactly as given and returned unchanged, and either may be null or empty.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;

/**
 * The plain {@link ISignerAttributesAttribute}.
 */
public class SignerAttributesAttribute implements ISignerAttributesAttribute {

	private final IX509AttributeCertificate[] certifiedAttributes;

	private final IX509Attribute[] claimedAttributes;

	public SignerAttributesAttribute(IX509AttributeCertificate[] certifiedAttributes, IX509Attribute[] claimedAttributes) {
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
