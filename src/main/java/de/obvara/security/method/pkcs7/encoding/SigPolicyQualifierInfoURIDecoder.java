/*
 * Reads a URI qualifier's IA5String value and wraps it in an SPURIQualifier;
 * SigPolicyQualifierInfoDecoder picks this decoder for OID 1.2.840.113549.1.9.16.5.1.
 */
package de.obvara.security.method.pkcs7.encoding;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.signature.policy.common.SPURIQualifier;

import java.io.IOException;

/**
 * Decoder for SigPolicyQualifierInfo instances
 * 
 */
public class SigPolicyQualifierInfoURIDecoder implements
		IASN1Decoder<SPURIQualifier, SigPolicyQualifierInfo> {

	public SigPolicyQualifierInfoURIDecoder() {
		super();
	}

	@Override
	public SPURIQualifier decode(SigPolicyQualifierInfo obj) throws IOException {
		String uri = obj.getSigQualifier().toDERIA5String().getString();
		return new SPURIQualifier(uri);
	}
}
