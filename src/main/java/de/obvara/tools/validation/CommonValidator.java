package de.obvara.tools.validation;

/**
 * Base of validators: a fresh result for each object, filled by
 * {@link #basicValidate(ValidationResult, Object)}.
 */
public abstract class CommonValidator<T> implements IValidator<T> {

	protected abstract void basicValidate(ValidationResult result, T object);

	@Override
	public IValidationResult validate(T object) {
		// A new result per call, with the object as its subject, so calls never share results.
		ValidationResult result = new ValidationResult(object);
		basicValidate(result, object);
		return result;
	}
}
