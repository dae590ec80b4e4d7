package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509AttributeCertificate;

/**
 * The attribute certificates of a signature.
 */
public interface IAttributeCertificatesAttribute extends IAttribute {

	/**
	 * One entry per attribute certificate carried by the signature.
	 */
	public IX509AttributeCertificate[] getAttributeCertificates();

}
