/*
 * Checked exception for a failed document signing, carrying a message and optionally the
 * underlying cause.
 */
package com.rentatix.security.document.signing;

/**
 * Signing a document failed.
 */
public class DocumentSignerException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentSignerException(String message) {
		super(message);
	}

	public DocumentSignerException(String message, Throwable cause) {
		super(message, cause);
	}
}
