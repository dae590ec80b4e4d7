/*
 * Holds a signature's revocation values as two independent arrays, CRLs and OCSP responses, kept
 * exactly as passed to the constructor and returned by reference without copying.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;

/**
 * The plain {@link IRevocationValuesAttribute}.
 */
public class RevocationValuesAttribute implements IRevocationValuesAttribute {

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocsps;

	public RevocationValuesAttribute(IX509CRL[] crls, IOCSPResponse[] ocsps) {
		super();
		this.crls = crls;
		this.ocsps = ocsps;
	}

	@Override
	public IX509CRL[] getCRLs() {
		return crls;
	}

	@Override
	public IOCSPResponse[] getOCSPs() {
		return ocsps;
	}

}
