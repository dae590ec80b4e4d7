package de.obvara.security.validation;

import de.obvara.security.crl.IX509CRL;

/**
 * The state of a single CRL request.
 */
public interface IVSCRLRequest extends IVSRevocationRequest {

	/**
	 * The CRL this request checked the certificate against.
	 */
	public IX509CRL getCRL();

}
