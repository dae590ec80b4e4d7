package de.obvara.ais;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;

/**
 * Read-only view of a sign request.
 */
public class SignRequestFacade extends BaseRequestFacade<SignRequest> {

	public SignRequestFacade(SignRequest request) {
		super(request);
	}

	/**
	 * True if the request asks for asynchronous processing (additional profile).
	 */
	public boolean isAsynchronousProfile() {
		// The profile counts only when its URI is among the additional profiles the request lists.
		return getAdditionalProfiles().contains(SignRequestBuilder.PROFILE_ASYNC);
	}

}
