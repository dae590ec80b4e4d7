package de.obvara.security.app.validation;

import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;

/**
 * A Factory for {@link IValidationContext}.
 * 
 */
public class ValidationContextFactory {

	/**
	 * Until set is called, get returns the Common PKI factory.
	 */
	private static IValidationContextFactory Active;

	/**
	 * @see IValidationContextFactory
	 */
	public static IValidationContextFactory get() {
		return Active != null ? Active : CommonPKIValidationContextFactory.get();
	}

	/**
	 * @see IValidationContextFactory
	 */
	public static void set(IValidationContextFactory validationContextFactory) {
		ValidationContextFactory.Active = validationContextFactory;
	}
}
