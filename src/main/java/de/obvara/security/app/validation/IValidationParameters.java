package de.obvara.security.app.validation;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Date;
import java.util.Set;

/**
 * Parameters for guiding the validation process.
 * 
 */
public interface IValidationParameters extends IAttributeSupport {

	/**
	 * Return the date/time used for validity tests.
	 * 
	 * @return The date/time used for validity tests.
	 */
	public Date basicGetDateToTest();

	/**
	 * Return an {@link ICertificateProvider} for additional certificates needed
	 * in an implementation specific context (e.g. in ETSI TS 102 853 the
	 * intermediate certificates used for signing). May be <code>null</code>.
	 * 
	 * @return An {@link ICertificateProvider}. May be <code>null</code>.
	 */
	public ICertificateProvider getAdditionalCerts();

	/**
	 * Provider of revocation lists to use during validation.
	 */
	public ICRLProvider getCRLProvider();

	/**
	 * Return the date/time used for validity tests.
	 * 
	 * @return The date/time used for validity tests.
	 */
	public Date getDateToTest();

	/**
	 * Return an int value for the signature chain depth that shall be tested.
	 * 
	 * @return The signature chain depth as an int value.
	 */
	public int getDepth();

	/**
	 * Return the {@link IExtendedValidationData} used for the validation. May be <code>null</code>.
	 * @return The {@link IExtendedValidationData} or <code>null</code>.
	 */
	public IExtendedValidationData getExtendedValidationData();

	/**
	 * Return an implementation specific set of initial policy identifiers.
	 * 
	 * @return A possibly empty set of String ids (never <code>null</code>).
	 */
	public Set<String> getInitialPolicies();

	/**
	 * Return an {@link EnumKeyPurpose} that is used for various certificate and
	 * PKI extension related checks during validation.
	 * 
	 * @return An {@link EnumKeyPurpose} (never <code>null</code>).
	 */
	public EnumKeyPurpose getKeyPurpose();

	/**
	 * Return an {@link ICertificateProvider} for trust roots.
	 * 
	 * @return An {@link ICertificateProvider}.
	 */
	public ICertificateProvider getTrustedCerts();

	/**
	 * Return an {@link EnumValidityModel} that is used to model specific
	 * behavior on usage situations.
	 * 
	 * @return An {@link EnumValidityModel} (never <code>null</code>).
	 */
	public EnumValidityModel getValidityModel();
}
