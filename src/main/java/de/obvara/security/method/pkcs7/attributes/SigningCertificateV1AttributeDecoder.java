package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeSigningCertificate;
import de.obvara.asn1.model.ASN1Based;

/**
 * This is a general codec for a signing certificate attribute v1 (oid
 * 1.2.840.113549.1.9.16.2.12)
 * 
 */
public class SigningCertificateV1AttributeDecoder extends
		CommonSigningCertificateAttributeDecoder {

	/**
	 * Supplies the ASN.1 factory the common base decoder uses to parse the v1 signing certificate
	 * structure.
	 */
	@Override
	protected ASN1Based.Factory getFactory() {
		return AttributeSigningCertificate.FACTORY;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.12";
	}

}
