/*
 * Stores decorators in a HashMap keyed by name, so registering the same name twice replaces the
 * earlier decorator, and getDecorators returns them in no fixed order.
 */
package de.obvara.security.app.validation;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the {@link IValidationContextDecoratorRegistry}.
 * 
 * 
 */
public class StandardValidationContextDecoratorRegistry implements
		IValidationContextDecoratorRegistry {
	private Map<String, IValidationContextDecorator> decorators = new HashMap<String, IValidationContextDecorator>();

	@Override
	public IValidationContextDecorator[] getDecorators() {
		// Builds a new array on each call, so later registrations do not change an array already
		// returned.
		return decorators.values().toArray(
				new IValidationContextDecorator[decorators.values().size()]);
	}

	@Override
	public IValidationContextDecorator lookupDecorator(String name) {
		// An unknown name yields null.
		return decorators.get(name);
	}

	@Override
	public void registerDecorator(String name,
			IValidationContextDecorator decorator) {
		decorators.put(name, decorator);
	}

	@Override
	public void unregisterDecorator(String name,
			IValidationContextDecorator decorator) {
		decorators.remove(name);
	}

}
