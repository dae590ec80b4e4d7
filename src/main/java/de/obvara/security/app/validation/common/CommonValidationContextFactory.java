/*
 * Base for context factories that makes sure subclasses never receive null arguments:
 * createValidationContext replaces a null argument set with an empty one and then delegates to
 * basicCreateValidationContext.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The common base for {@link IValidationContextFactory}s.
 */
public abstract class CommonValidationContextFactory implements
		IValidationContextFactory {

	protected CommonValidationContextFactory() {
		super();
	}

	/**
	 * Create the context for the (never <code>null</code>) arguments.
	 */
	abstract protected IValidationContext basicCreateValidationContext(IArgs args);

	@Override
	public IValidationContext createValidationContext(IArgs args) {
		// A null argument set becomes an empty Args, so factories behave as if no arguments were
		// given.
		if (args == null) {
			args = Args.create();
		}
		return basicCreateValidationContext(args);
	}

}
