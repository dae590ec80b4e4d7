/*
 * Adapts an ASN.1 policy extension to IExtension by passing getOID and getValue through to the
 * wrapped object's extension id and value, with no checks of its own.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.SignPolExtn;
import de.obvara.security.signature.policy.IExtension;

/**
 * An {@link IExtension} over an ASN.1 SignPolExtn.
 */
public class ASN1Extension implements IExtension {

	private final SignPolExtn impl;

	public ASN1Extension(SignPolExtn impl) {
		super();
		this.impl = impl;
	}

	public SignPolExtn getImpl() {
		return impl;
	}

	@Override
	public String getOID() {
		return impl.getExtnID();
	}

	@Override
	public byte[] getValue() {
		return impl.getExtnValue();
	}

}
