package de.obvara.security.validation;

import java.util.List;

/**
 * The state of a revocation check of a certificate; it holds the states of the
 * single requests (to CRL distribution points or OCSP responders).
 */
public interface IVSRevocation extends IValidationState {

	/**
	 * One state per request made to a CRL distribution point or OCSP responder;
	 * getSuccessfulRequestState picks out the one that answered.
	 */
	public List<IVSRevocationRequest> getRequestStates();

	/**
	 * @return The request that gave the answer or <code>null</code>.
	 */
	public IVSRevocationRequest getSuccessfulRequestState();

}
