package de.obvara.ais;

import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.core.schema.SignatureObject;
import oasis.names.tc.dss._1_0.core.schema.Timestamp;

/**
 * View of the successful response to a timestamp request: the RFC 3161 timestamp token. Any
 * other result throws {@link ResultException}, a response without token
 * {@link ResponseInvalidException}.
 */
public class SignResponseFacadeTimestamp extends BaseResponseFacade {

	public static final String RESULT_MAJOR_SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success"; //$NON-NLS-1$

	private final byte[] timestamp;

	public SignResponseFacadeTimestamp(SignResponse response) {
		super(response);
		// Checked before the token is read, so a failed result raises ResultException rather than
		// a complaint about a missing token.
		expectResultMajor(RESULT_MAJOR_SUCCESS);
		SignatureObject signatureObject = response.getSignatureObject();
		Timestamp token = signatureObject == null ? null : signatureObject.getTimestamp();
		if (token == null || token.getRFC3161TimeStampToken() == null) {
			throw new ResponseInvalidException();
		}
		timestamp = token.getRFC3161TimeStampToken();
	}

	/**
	 * The DER encoded timestamp token.
	 */
	public byte[] getTimestamp() {
		// A copy on each call, so callers cannot change the token this view holds.
		return timestamp.clone();
	}

}
