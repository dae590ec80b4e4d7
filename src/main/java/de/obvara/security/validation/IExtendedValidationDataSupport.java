package de.obvara.security.validation;

/**
 * An object carrying validation data (certificates, CRLs, OCSP responses).
 */
public interface IExtendedValidationDataSupport {

	/**
	 * The certificates, CRLs and OCSP responses this object carries.
	 */
	public IExtendedValidationData getExtendedValidationData();

}
