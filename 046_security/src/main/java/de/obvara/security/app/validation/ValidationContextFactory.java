package de.obvara.security.app.validation;

/**
 * A Factory for {@link IValidationContext}.
 * 
 */
public class ValidationContextFactory {

	/**
	 * No default is set: get returns null until set is called, and callers such as ValidationTools
	 * then fail.
	 */
	private static IValidationContextFactory Active;

	/**
	 * @see IValidationContextFactory
	 */
	public static IValidationContextFactory get() {
		return Active;
	}

	/**
	 * @see IValidationContextFactory
	 */
	public static void set(IValidationContextFactory validationContextFactory) {
		ValidationContextFactory.Active = validationContextFactory;
	}
}
