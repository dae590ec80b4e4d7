/*
 * Checked exception with an int errorCode exposed by getErrorCode; each constructor takes a code
 * along with an optional message and cause.
 */
package de.obvara.uls.container;

public class ULSException extends Exception {

	private int errorCode;

	public ULSException(int errorCode) {
		super();
	}

	public ULSException(String arg0, int errorCode) {
		super(arg0);
		this.errorCode = errorCode;
	}

	public ULSException(String arg0, Throwable arg1, int errorCode) {
		super(arg0, arg1);
	}

	public ULSException(Throwable arg0, int errorCode) {
		super(arg0);
	}

	public int getErrorCode() {
		return errorCode;
	}

}
