/*
 * Static license checks for the product's features. Each getLicenseState method asks the shared
 * LicenseEnvironment whether a global license property has the value "true". Each isAuthorized
 * method combines a license tier check with that property state. Each withdraw method books one
 * unit from a named account. The validate variants are deprecated and delegate to
 * ValidationProduct.
 */
package de.obvara.stage.product.signlive;

import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;

/**
 * Gateway for Runtime Environment general product informations.
 * 
 */
final public class SignLive {

	public static final String PRODUCTNAME = "de.obvara.stage.product.signlive";

	/**
	 * Property key for sampling, kept as a constant; the other features pass their keys as
	 * literals.
	 */
	protected static final String LICPROP_SAMPLING = "sampling";

	static public final EnumLicenseState getLicenseStateDecrypt() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
				"decrypt", "true");
	}

	static public final EnumLicenseState getLicenseStateEncrypt() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
				"encrypt", "true");
	}

	static public final EnumLicenseState getLicenseStateSampling() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
				LICPROP_SAMPLING, "true");
	}

	static public final EnumLicenseState getLicenseStateSign() {
		return LicenseEnvironment.get().getLicensePropertyWithValueStateGlobal(
				"sign", "true");
	}

	@Deprecated
	static public final EnumLicenseState getLicenseStateValidate() {
		return ValidationProduct.getLicenseStateValidate();
	}

	/**
	 * Decrypt needs the professional tier first. After that, any state of the decrypt property
	 * other than not-authorized counts as authorized.
	 */
	static public final boolean isAuthorizedDecrypt() {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			return false;
		}
		EnumLicenseState licenseState = getLicenseStateDecrypt();
		if (licenseState.isNotAuthorized()) {
			return false;
		}
		return true;
	}

	static public final boolean isAuthorizedEncrypt() {
		// Encrypt needs only the basic tier, while decrypt, sampling and sign check the
		// professional tier.
		if (!LicenseEnvironment.get().isAuthorizedBasic()) {
			return false;
		}
		EnumLicenseState licenseState = getLicenseStateEncrypt();
		if (licenseState.isNotAuthorized()) {
			return false;
		}
		return true;
	}

	static public final boolean isAuthorizedSampling() {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			return false;
		}
		EnumLicenseState licenseState = getLicenseStateSampling();
		if (licenseState.isNotAuthorized()) {
			return false;
		}
		return true;
	}

	static public final boolean isAuthorizedSign() {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			return false;
		}
		EnumLicenseState licenseState = getLicenseStateSign();
		if (licenseState.isNotAuthorized()) {
			return false;
		}
		return true;
	}

	@Deprecated
	static public final boolean isAuthorizedValidate() {
		return ValidationProduct.isAuthorizedValidate();
	}

	static public void withdrawDecrypt() throws LicenseException {
		// Account names such as "account_decrypt" differ from the property keys used for
		// authorization. A LicenseException from the environment propagates to the caller.
		LicenseEnvironment.get().withdraw("account_decrypt", 1);
	}

	static public void withdrawEncrypt() throws LicenseException {
		LicenseEnvironment.get().withdraw("account_encrypt", 1);
	}

	static public void withdrawSign() throws LicenseException {
		LicenseEnvironment.get().withdraw("account_sign", 1);
	}

	@Deprecated
	static public void withdrawValidate() throws LicenseException {
		ValidationProduct.withdrawValidate();
	}

}
