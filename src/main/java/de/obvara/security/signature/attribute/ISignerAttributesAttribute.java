package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;

/**
 * The claimed and certified attributes (roles) of the signer.
 */
public interface ISignerAttributesAttribute extends IAttribute {

	/**
	 * Certified attributes come as attribute certificates; claimed ones below as plain attributes.
	 */
	public IX509AttributeCertificate[] getCertifiedAttributes();

	public IX509Attribute[] getClaimedAttributes();

}
