/*
 * Registry of validation context decorators keyed by identifier, supporting listing, lookup,
 * registration and removal.
 */
package de.obvara.security.app.validation;

public interface IValidationContextDecoratorRegistry {

	public IValidationContextDecorator[] getDecorators();

	public IValidationContextDecorator lookupDecorator(String identifier);

	public void registerDecorator(String identifier,
			IValidationContextDecorator decorator);

	/**
	 * Removal takes both the identifier and the decorator instance.
	 */
	public void unregisterDecorator(String identifier,
			IValidationContextDecorator decorator);

}
