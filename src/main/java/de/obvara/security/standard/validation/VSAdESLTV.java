package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IValidationTarget;

/**
 * The state of the AdES long term validation check: whether the validation data needed later
 * (certificates, revocation information) is embedded.
 */
public class VSAdESLTV extends ValidationState implements IVSAdESLTV {

	public VSAdESLTV(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	/**
	 * Starts with the given severity instead of the default one.
	 */
	public VSAdESLTV(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}
}
