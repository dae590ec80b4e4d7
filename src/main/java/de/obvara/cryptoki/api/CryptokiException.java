package de.obvara.cryptoki.api;

/**
 * A failed Cryptoki operation; carries the PKCS#11 return value (CKR_*) the caller gets.
 */
public class CryptokiException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int rc;

	public CryptokiException(int rc) {
		// Hex without padding, e.g. rc 0x150 gives "CKR 0x150"; a negative rc prints as its
		// unsigned 32-bit value.
		super("CKR 0x" + Integer.toHexString(rc)); //$NON-NLS-1$
		this.rc = rc;
	}

	public CryptokiException(String message, int rc) {
		super(message + " (CKR 0x" + Integer.toHexString(rc) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		this.rc = rc;
	}

	public CryptokiException(String message, int rc, Throwable cause) {
		super(message + " (CKR 0x" + Integer.toHexString(rc) + ")", cause); //$NON-NLS-1$ //$NON-NLS-2$
		this.rc = rc;
	}

	/**
	 * The PKCS#11 return value.
	 */
	public int getRc() {
		return rc;
	}

}
