package de.obvara.security.signature.attribute;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

/**
 * The archived revocation information (Adobe revocationInfoArchival) of a
 * signature.
 */
public interface IRevocationInfoArchivalAttribute extends IAttribute {

	/**
	 * CRLs and OCSP responses come as two separate arrays, never merged.
	 */
	public IX509CRL[] getCRLs();

	public IOCSPResponse[] getOCSPs();

}
