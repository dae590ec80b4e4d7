/*
 * Holds one global decorator registry and creates the standard registry lazily on the first get
 * when none is set; after set(null), the next get creates a fresh, empty one.
 */
package de.obvara.security.app.validation;

/**
 * A registry for {@link IValidationContextDecorator}.
 * 
 * 
 * @see IValidationContextDecorator
 */
public class ValidationContextDecoratorRegistry {

	private static IValidationContextDecoratorRegistry Active;

	/**
	 * @see IValidationContextDecoratorRegistry
	 */
	public static IValidationContextDecoratorRegistry get() {
		if (Active == null) {
			ValidationContextDecoratorRegistry.Active = new StandardValidationContextDecoratorRegistry();
		}
		return Active;
	}

	/**
	 * @see IValidationContextDecoratorRegistry
	 */
	public static void set(IValidationContextDecoratorRegistry registry) {
		ValidationContextDecoratorRegistry.Active = registry;
	}
}
