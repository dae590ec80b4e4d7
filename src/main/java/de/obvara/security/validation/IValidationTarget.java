package de.obvara.security.validation;

/**
 * The object a validation state is about.
 */
public interface IValidationTarget {

	/**
	 * @return The validated object.
	 */
	public Object getImpl();

}
