/*
 * Marks validation data whose source is unknown; it reports itself as external, and both its label
 * and its string are "undefined".
 */
package de.obvara.security.validation;

/**
 * The origin of validation data: undefined.
 */
public class UndefinedOrigin extends Origin {

	public UndefinedOrigin() {
		super();
	}

	@Override
	public String getLabel() {
		return "undefined"; //$NON-NLS-1$
	}

	@Override
	public boolean isExternal() {
		return true;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
