package de.obvara.security.validation;

import de.obvara.security.ocsp.IOCSPResponse;

import java.util.Date;

/**
 * The state of a single OCSP request.
 */
public interface IVSOCSPRequest extends IVSRevocationRequest {

	/**
	 * The archive cutoff carried by the OCSP response, if there is one.
	 */
	public Date getArchiveCutoff();

	public IOCSPResponse getResponse();

}
