package de.obvara.tools.validation;

/**
 * Checks objects and reports its findings.
 */
public interface IValidator<T> {

	/**
	 * Each call returns its own result.
	 */
	public IValidationResult validate(T object);
}
