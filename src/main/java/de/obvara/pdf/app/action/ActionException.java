/*
 * Checked failure of an action handler; ActionProcessor logs it and goes on with the /Next chain.
 */
package de.obvara.pdf.app.action;

/**
 * Performing an action failed.
 */
public class ActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActionException(String message) {
		super(message);
	}

	public ActionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ActionException(Throwable cause) {
		// Takes over the cause's message; a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
