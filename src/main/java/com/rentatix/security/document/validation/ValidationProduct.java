package com.rentatix.security.document.validation;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;

/**
 * The licence terms of signature validation: validating needs the basic licence level and a
 * "validate" property that is not unauthorized; each validation report charges the validate
 * account.
 */
public class ValidationProduct {

	public static final String ACCOUNT_VALIDATE = "account_validate"; //$NON-NLS-1$

	public static final String LICPROP_VALIDATE = "validate"; //$NON-NLS-1$

	public static final EnumLicenseState getLicenseStateValidate() {
		// The global state of the licence property "validate" for the value "true".
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(LICPROP_VALIDATE, "true"); //$NON-NLS-1$
	}

	public static final boolean isAuthorizedValidate() {
		// Without the basic licence nothing is authorized, whatever the property state.
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			return false;
		}
		// Any state other than not-authorized passes.
		return !getLicenseStateValidate().isNotAuthorized();
	}

	/**
	 * Charge one validation to the validate account.
	 */
	public static void withdrawValidate() throws LicenseException {
		// One unit per call; a failing withdrawal is thrown as LicenseException.
		LicenseEnvironment.get().withdraw(ACCOUNT_VALIDATE, 1);
	}

	private ValidationProduct() {
	}
}
