/*
 * Unchecked exception used for malformed URL patterns and for wrapped servlet or filter init
 * failures.
 */
package de.obvara.uls.container;

public class ULSRuntimeException extends RuntimeException {

	public ULSRuntimeException(String arg0) {
		super(arg0);
	}

	public ULSRuntimeException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public ULSRuntimeException(Throwable arg0) {
		super(arg0);
	}

}
