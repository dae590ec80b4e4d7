/*
 * Encodes a URI policy qualifier's value as a DER IA5String; SigPolicyQualifierInfoEncoder.encode
 * pairs it with the qualifier's OID.
 */
package de.obvara.security.method.pkcs7.encoding;

import de.obvara.security.signature.policy.common.ISPURIQualifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERIA5String;

/**
 * Encoder class for {@link SPURIQualifier} values
 * 
 */
public class SPURIQualifierEncoder extends SigPolicyQualifierInfoEncoder<ISPURIQualifier> {

	public SPURIQualifierEncoder() {
		super();
	}

	@Override
	protected ASN1Encodable encodeQualifier(ISPURIQualifier q) {
		DERIA5String seq = new DERIA5String(q.getURI());
		return seq;
	}
}
