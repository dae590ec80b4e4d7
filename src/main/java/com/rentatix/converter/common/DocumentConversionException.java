/*
 * Checked exception for failed conversions, such as a read-only destination or no matching
 * converter; each constructor passes its arguments unchanged to the matching Exception
 * constructor.
 */
package com.rentatix.converter.common;

public class DocumentConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentConversionException() {
	}

	public DocumentConversionException(String message) {
		super(message);
	}

	public DocumentConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	public DocumentConversionException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public DocumentConversionException(Throwable cause) {
		super(cause);
	}

}
