/*
 * Checked exception that carries an integer error code alongside the message and cause. The ERR_
 * constants, 0 for unexpected up to 4 for invocation failures, are the codes CommonAPI's error
 * helpers produce.
 */
package com.rentatix.api.common;

public class APIException extends Exception {

	/**
	 * unexpected error
	 */
	public static final int ERR_UNEXPECTED = 0;

	public static final int ERR_CANCEL = 1;

	public static final int ERR_ILLEGALARGUMENT = 2;

	public static final int ERR_IO = 3;

	public static final int ERR_INVOCATION = 4;

	private final int code;

	public APIException(int code) {
		super();
		this.code = code;
	}

	public APIException(int code, String message) {
		super(message);
		this.code = code;
	}

	public APIException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public APIException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
