// Stand-in for the sign-me SDK (de.bdr.signme) API v2 fault exception SignMeException.
package de.bdr.signme.api.v2.gen;

/**
 * An error reported by the sign-me service, with the fault details it sent.
 */
public class SignMeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorInfo faultInfo;

	public SignMeException(String message, ErrorInfo faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public SignMeException(String message, ErrorInfo faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	public ErrorInfo getFaultInfo() {
		return faultInfo;
	}
}
