package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * Gives access to trusted root certificates, either in full or for one named type.
 */
public interface ITrustRepository {
	public static final String TYPE_AT = "AT";

	public static final String TYPE_BE = "BE";

	public static final String TYPE_CH = "CH";

	/**
	 * Type strings may contain a slash to qualify a country, as in "DE/accredited".
	 */
	public static final String TYPE_DE_ACCREDITED = "DE/accredited";

	public static final String TYPE_DE_ANNOUNCED = "DE/announced";

	/**
	 * Croatia
	 */
	public static final String TYPE_HR = "HR";

	public static final String TYPE_IT = "IT";

	/**
	 * @return the repository of trusted root certificates
	 */
	public ICertificateProvider getRootCertificates();

	/**
	 * @return the repository of trusted root certificates of the given type
	 */
	public ICertificateProvider getRootCertificates(String type);

}
