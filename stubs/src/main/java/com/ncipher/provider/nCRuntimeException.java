// Stand-in for the nCipher (Thales) JCE provider's unchecked exception com.ncipher.provider.nCRuntimeException.
package com.ncipher.provider;

/**
 * Unchecked failure raised by the nCipher provider (for example, the HSM or its key store is not
 * reachable).
 */
public class nCRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public nCRuntimeException(String message) {
		super(message);
	}

	public nCRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
