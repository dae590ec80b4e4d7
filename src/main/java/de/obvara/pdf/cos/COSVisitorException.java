/*
 * Checked exception thrown by visitor methods; the deep walker wraps runtime errors from a visit
 * in it, so callers handle one type.
 */
package de.obvara.pdf.cos;

/**
 * Raised while visiting COS objects.
 */
public class COSVisitorException extends Exception {

	private static final long serialVersionUID = 1L;

	public COSVisitorException() {
		super();
	}

	public COSVisitorException(String message) {
		super(message);
	}

	public COSVisitorException(String message, Throwable cause) {
		super(message, cause);
	}

	public COSVisitorException(Throwable cause) {
		super(cause);
	}
}
