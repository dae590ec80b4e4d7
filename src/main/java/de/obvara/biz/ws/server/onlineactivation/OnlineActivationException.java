package de.obvara.biz.ws.server.onlineactivation;

import javax.xml.ws.WebFault;

/**
 * The online activation service refused, or could not be reached; the fault info holds the
 * error code (0 for failures on this side).
 */
@WebFault(name = "OnlineActivationFault", targetNamespace = "http://onlineactivation.server.ws.biz.obvara.de/")
public class OnlineActivationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final OnlineActivationFault faultInfo;

	/**
	 * Builds the fault info from the code and message, so getFaultInfo is never null on this path.
	 */
	public OnlineActivationException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.faultInfo = new OnlineActivationFault(errorCode, message);
	}

	/**
	 * Keeps the given fault info as it is; if null is passed, getFaultInfo returns null.
	 */
	public OnlineActivationException(String message, OnlineActivationFault faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public OnlineActivationException(String message, OnlineActivationFault faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	/**
	 * The fault info (same as {@link #getFaultInfo()}).
	 */
	public OnlineActivationFault getDetail() {
		return faultInfo;
	}

	public OnlineActivationFault getFaultInfo() {
		return faultInfo;
	}
}
