/*
 * Keeps a single static signature-entry validator factory, initialized to the standard one; set
 * replaces it for all later get calls, and get adds no null fallback.
 */
package de.obvara.security.app.validation;

/**
 * A Factory for {@link ISignatureEntryValidatorFactory}.
 * 
 */
public class SignatureEntryValidatorFactory {

	private static ISignatureEntryValidatorFactory ACTIVE = new StandardSignatureEntryValidatorFactory();

	/**
	 * @see ISignatureEntryValidatorFactory
	 */
	public static ISignatureEntryValidatorFactory get() {
		return ACTIVE;
	}

	/**
	 * @see ISignatureEntryValidatorFactory
	 */
	public static void set(ISignatureEntryValidatorFactory factory) {
		SignatureEntryValidatorFactory.ACTIVE = factory;
	}
}
