/*
 * Checked exception for PKCS#11 failures that pairs a message or cause with an optional numeric
 * error code, which callers read through getErrorCode and may set after construction.
 */
package de.obvara.security.pkcs11;

/**
 * Exception raised by PKCS#11 operations, optionally carrying a PKCS#11 error
 * code.
 */
public class PKCS11Exception extends Exception {

	/**
	 * Stays zero when a constructor without a code is used, so zero also means that no code was
	 * given.
	 */
	private long errorCode;

	public PKCS11Exception(long errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public PKCS11Exception(long errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public PKCS11Exception(long errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public PKCS11Exception(String message) {
		super(message);
	}

	public PKCS11Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public PKCS11Exception(Throwable cause) {
		super(cause);
	}

	public long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}
}
