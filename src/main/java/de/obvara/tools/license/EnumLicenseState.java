package de.obvara.tools.license;

/**
 * The state of a licence property for a requested value: no valid licence defines the
 * property, a valid licence grants the value, or the property is defined without it.
 */
public enum EnumLicenseState {
	/**
	 * Exactly one of the three is-methods is true for each value.
	 */
	UNDEFINED, AUTHORIZED, NOT_AUTHORIZED;

	public boolean isAuthorized() {
		return this == AUTHORIZED;
	}

	public boolean isNotAuthorized() {
		return this == NOT_AUTHORIZED;
	}

	public boolean isUndefined() {
		return this == UNDEFINED;
	}
}
