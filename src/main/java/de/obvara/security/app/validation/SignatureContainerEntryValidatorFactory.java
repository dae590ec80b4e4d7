/*
 * Holds one process-wide entry validator factory in a static field, starting with the standard
 * implementation; get returns whatever set stored last, with no null fallback.
 */
package de.obvara.security.app.validation;

/**
 * A Factory for {@link ISignatureContainerEntryValidatorFactory}.
 * 
 */
public class SignatureContainerEntryValidatorFactory {

	private static ISignatureContainerEntryValidatorFactory ACTIVE = new StandardSignatureContainerEntryValidatorFactory();

	/**
	 * @see ISignatureContainerEntryValidatorFactory
	 */
	public static ISignatureContainerEntryValidatorFactory get() {
		return ACTIVE;
	}

	/**
	 * @see ISignatureContainerEntryValidatorFactory
	 */
	public static void set(ISignatureContainerEntryValidatorFactory factory) {
		SignatureContainerEntryValidatorFactory.ACTIVE = factory;
	}
}
