package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeSigningCertificateV2;
import de.obvara.asn1.model.ASN1Based;

/**
 * This is a general codec for a signing certificate attribute v2 (oid
 * 1.2.840.113549.1.9.16.2.47)
 * 
 */
public class SigningCertificateV2AttributeDecoder extends
		CommonSigningCertificateAttributeDecoder {

	/**
	 * Supplies the ASN.1 factory the common base decoder uses to parse the v2 structure; only the
	 * factory and OID differ from v1.
	 */
	@Override
	protected ASN1Based.Factory getFactory() {
		return AttributeSigningCertificateV2.FACTORY;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.47";
	}

}
