/*
 * Builds a validation context from the given args.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.functor.IArgs;

/**
 * Creates validation contexts.
 */
public interface IValidationContextFactory {

	public IValidationContext createValidationContext(IArgs args);

}
