package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationTarget;

/**
 * A qualification state of no particular object (the result of a qualification review).
 */
public class VSQualificationDefault extends VSQualification {

	/**
	 * Has no target, so the state is not tied to a signature, timestamp or certificate.
	 */
	public VSQualificationDefault() {
		super((IValidationTarget) null);
	}

	public VSQualificationDefault(int state) {
		super(null, state);
	}
}
