/*
 * Wraps the single policy reference of a signature; the constructor stores it unchecked, so
 * getPolicyReference returns whatever was passed, including null.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.policy.IPolicyReference;

/**
 * The plain {@link ISignaturePolicyIdentifierAttribute}.
 */
public class SignaturePolicyIdentifierAttribute implements ISignaturePolicyIdentifierAttribute {

	private final IPolicyReference policyReference;

	public SignaturePolicyIdentifierAttribute(IPolicyReference policyReference) {
		super();
		this.policyReference = policyReference;
	}

	@Override
	public IPolicyReference getPolicyReference() {
		return policyReference;
	}

}
