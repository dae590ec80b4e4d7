package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * The certificate values (validation data) of a signature.
 */
public interface ICertificateValuesAttribute extends IAttribute {

	/**
	 * The certificates carried as validation data in the signature's attributes.
	 */
	public IX509PublicKeyCertificate[] getCertificateValues();

}
