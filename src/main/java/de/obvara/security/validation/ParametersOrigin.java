/*
 * Marks validation data as given through the validation parameters; it counts as internal, and
 * both its label and its string are "parameters".
 */
package de.obvara.security.validation;

/**
 * The origin of validation data: parameters.
 */
public class ParametersOrigin extends Origin {

	public ParametersOrigin() {
		super();
	}

	@Override
	public String getLabel() {
		return "parameters"; //$NON-NLS-1$
	}

	@Override
	public boolean isExternal() {
		return false;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
