/*
 * Creates validation contexts through a wrapped factory and then wraps each context in every
 * decorator from ValidationContextDecoratorRegistry. The creation arguments are also stored on
 * contexts that derive from CommonValidationContext.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.tools.functor.IArgs;

public class DecoratedValidationContextFactory extends
		ValidationContextFactoryProxy {

	public DecoratedValidationContextFactory(
			IValidationContextFactory basicValidationContextFactory) {
		super(basicValidationContextFactory);
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		IValidationContext validationContext = createBasicValidationContext(args);
		// Only CommonValidationContext exposes setArgs; contexts of other types keep whatever
		// arguments their own factory gave them.
		if (validationContext instanceof CommonValidationContext) {
			((CommonValidationContext) validationContext).setArgs(args);
		}
		IValidationContext decoratedContext = validationContext;
		IValidationContextDecorator[] decorators = ValidationContextDecoratorRegistry
				.get().getDecorators();
		// Each decorator wraps the result of the previous one, so with decorators A then B the
		// caller gets B around A around the basic context.
		for (IValidationContextDecorator decorator : decorators) {
			decoratedContext = decorator.decorate(decoratedContext, args);
		}
		return decoratedContext;
	}

}
