package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A validation context factory that creates its contexts through another
 * factory; subclasses change the contexts created.
 */
public class ValidationContextFactoryProxy extends CommonValidationContextFactory {

	/**
	 * Final, so the proxied factory is fixed at construction. A null is not checked here and only
	 * fails when a context is created.
	 */
	private final IValidationContextFactory basicValidationContextFactory;

	public ValidationContextFactoryProxy(
			IValidationContextFactory basicValidationContextFactory) {
		super();
		this.basicValidationContextFactory = basicValidationContextFactory;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		// Subclasses override createBasicValidationContext to change or wrap what the proxied
		// factory returns.
		return createBasicValidationContext(args);
	}

	/**
	 * The context created by the proxied factory.
	 */
	protected IValidationContext createBasicValidationContext(IArgs args) {
		// args is already non-null here, because createValidationContext replaced a null.
		return basicValidationContextFactory.createValidationContext(args);
	}

	public IValidationContextFactory getBasicValidationContextFactory() {
		return basicValidationContextFactory;
	}

}
