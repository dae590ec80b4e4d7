/*
 * Pairs a name with a validation state; the static factories build such pairs, undefined starting
 * from a new DefaultValidationState and the Class-based with using the class's fully qualified
 * name.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.IValidationState;

/**
 * A utility factory and default implementation of an {@link IValidationAspect}.
 * 
 *
 */
public class ValidationAspect implements IValidationAspect {

	public static IValidationAspect undefined(String name) {
		return new ValidationAspect(name, new DefaultValidationState());
	}

	public static IValidationAspect with(Class<?> clazz, IValidationState state) {
		return new ValidationAspect(clazz.getName(), state);
	}

	public static IValidationAspect with(String name, IValidationState state) {
		return new ValidationAspect(name, state);
	}

	/**
	 * ValidationState.addAspect keys aspects by this name, so a second aspect with the same name
	 * replaces the first.
	 */
	private String name;

	private IValidationState state;

	public ValidationAspect(String name, IValidationState state) {
		this.name = name;
		this.state = state;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IValidationState getState() {
		return state;
	}

}
