/*
 * Checked exception for modification failures, offering the four standard Exception constructors.
 */
package com.rentatix.instrument.modification;

public class ModificationException extends Exception {

	public ModificationException() {
		super();
	}

	public ModificationException(String message) {
		super(message);
	}

	public ModificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ModificationException(Throwable cause) {
		super(cause);
	}
}
