/*
 * Qualified-certificate state that adds to VSQualification only constructors with no target, with
 * or without a severity.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSQCState;
import de.obvara.security.validation.IValidationTarget;

public class VSQCState extends VSQualification implements IVSQCState {

	public VSQCState() {
		super((IValidationTarget) null);
	}

	public VSQCState(int severity) {
		super(null, severity);
	}
}
