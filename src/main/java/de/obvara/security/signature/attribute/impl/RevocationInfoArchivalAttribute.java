/*
 * Pairs the archived CRLs and OCSP responses of a signature. Both arrays are stored as passed,
 * independently of each other, and returned by reference; either may be null or empty.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IRevocationInfoArchivalAttribute;

/**
 * The plain {@link IRevocationInfoArchivalAttribute}.
 */
public class RevocationInfoArchivalAttribute implements IRevocationInfoArchivalAttribute {

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocsps;

	public RevocationInfoArchivalAttribute(IX509CRL[] crls, IOCSPResponse[] ocsps) {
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
