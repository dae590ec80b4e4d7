package de.obvara.ais;

import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * Checks on construction that the response is not null and uses the Dorvovex 1.1 profile, and
 * throws ResponseInvalidException otherwise.
 */
public abstract class BaseResponseFacade {

	protected final SignResponse oasisResponse;

	private String profile;

	private String requestID;

	protected BaseResponseFacade(SignResponse response) {
		super();
		if (response == null) {
			throw new ResponseInvalidException();
		}
		this.oasisResponse = response;
		// initialize known result elements for convenience
		initializeProfile();
		initializeRequestID();
	}

	/**
	 * A missing Result counts as an invalid response. A Result whose major is not in the list
	 * becomes a ResultException that carries it.
	 */
	protected void expectResultMajor(String... expectedMajor) {
		final Result result = oasisResponse.getResult();
		if (result == null) {
			throw new ResponseInvalidException();
		}
		final String major = result.getResultMajor();
		for (String resultMajorPending : expectedMajor) {
			if (resultMajorPending.equals(major)) {
				return;
			}
		}
		throw new ResultException(result);
	}

	public String getProfile() {
		return profile;
	}

	/**
	 * The client side request ID (not to be confused with the response id from the server!);
	 *
	 * @return The request id.
	 */
	public String getRequestID() {
		return requestID;
	}

	protected void initializeProfile() {
		profile = oasisResponse.getProfile();
		// Any other or missing profile is rejected, so every subclass facade throws before its own
		// checks run.
		if (!"http://ais.dorvovex.ch/1.1".equals(profile)) {
			// we're checking here that Dorvovex ais profile is supported
			throw new ResponseInvalidException();
		}
	}

	protected void initializeRequestID() {
		requestID = oasisResponse.getRequestID();
	}
}
