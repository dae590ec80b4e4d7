// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class ErrorInfo.
package de.bdr.signme.api.v2.gen;

/**
 * Fault details the sign-me service returns with an error.
 */
public class ErrorInfo {

	private String errorId;

	private String errorMessage;

	public String getErrorId() {
		return errorId;
	}

	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
