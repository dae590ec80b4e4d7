package de.obvara.security.app.validation;

/**
 * An object that carries its validation context.
 */
public interface IValidationContextSupport {

	/**
	 * Lets an object carry its own context instead of the current one.
	 */
	public IValidationContext getValidationContext();

	public void setValidationContext(IValidationContext context);

}
