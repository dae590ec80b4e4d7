package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * This class represents/encapsulates the default
 * {@link ISymmetricCryptHandlerRegistry} of the default
 * {@link ISymmetricCryptHandler} implementations.
 */
public class SymmetricCryptHandlerRegistry {

	private static ISymmetricCryptHandlerRegistry Active;

	/**
	 * Return the default registry implementation.
	 */
	public static ISymmetricCryptHandlerRegistry get() {
		// Built lazily on first use; a creation failure surfaces as IllegalStateException.
		if (Active == null) {
			try {
				Active = new DefaultSymmetricCryptHandlerRegistry();
			} catch (ObjectCreationException e) {
				throw new IllegalStateException();
			}
		}
		return Active;
	}

	public static void set(ISymmetricCryptHandlerRegistry registry) {
		// Passing null makes the next get build a new default registry.
		Active = registry;
	}

	protected SymmetricCryptHandlerRegistry() {
		super();
	}

}
