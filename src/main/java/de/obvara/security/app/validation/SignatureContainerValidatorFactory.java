package de.obvara.security.app.validation;

/**
 * A Factory for {@link de.obvara.security.app.validation.ISignatureContainerValidatorFactory}s.
 * 
 */
public class SignatureContainerValidatorFactory {

	/**
	 * Global default, replaceable by set; a null passed to set is stored as is, and get then
	 * returns null.
	 */
	private static ISignatureContainerValidatorFactory ACTIVE = new StandardSignatureContainerValidatorFactory();

	/**
	 * @return An {@link de.obvara.security.app.validation.ISignatureContainerValidatorFactory} for the
	 *         container.
	 */
	public static ISignatureContainerValidatorFactory get() {
		return ACTIVE;
	}

	/**
	 * Set the {@link ISignatureContainerValidatorFactory} that should be used globally.
	 * 
	 * @param factory
	 */
	public static void set(ISignatureContainerValidatorFactory factory) {
		SignatureContainerValidatorFactory.ACTIVE = factory;
	}
}
