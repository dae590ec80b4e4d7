package de.obvara.security.signature.attribute;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

/**
 * The revocation values (CRLs and OCSP responses) of a signature.
 */
public interface IRevocationValuesAttribute extends IAttribute {

	/**
	 * As in the archival attribute: CRLs here, OCSP responses below.
	 */
	public IX509CRL[] getCRLs();

	public IOCSPResponse[] getOCSPs();

}
