package de.obvara.security.validation;

/**
 * A named partial result of a validation.
 */
public interface IValidationAspect {

	/**
	 * The name of this partial result; getState holds its outcome.
	 */
	public String getName();

	public IValidationState getState();

}
