package de.obvara.security.method.pkcs7.encoding;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;

/**
 * Decoder for SPQualifier instances
 * 
 */
public class SigPolicyQualifierInfoDecoder implements
		IASN1Decoder<IQualifier, SigPolicyQualifierInfo> {

	public SigPolicyQualifierInfoDecoder() {
		super();
	}

	@Override
	public IQualifier decode(SigPolicyQualifierInfo obj) throws IOException {
		// Decoding is dispatched on the qualifier OID. An unrecognized OID fails with an
		// IOException.
		String oid = obj.getSigPolicyQualifierId();
		IASN1Decoder decoder = lookupDecoder(obj, oid);
		if (decoder != null) {
			return (IQualifier) decoder.decode(obj);
		}
		throw new IOException(
				"No decoder available for SigPolicyQualifierInfo with oid " + oid);
	}

	/**
	 * May be overridden to implement different decoder lookup strategies.
	 * 
	 * @param obj
	 * @param oid
	 * @return the decoder for the oid, or null if none is known
	 */
	protected IASN1Decoder lookupDecoder(SigPolicyQualifierInfo obj, String oid) {
		// These are the CMS qualifier ids for a policy URI (.5.1) and a user notice (.5.2). A new
		// decoder instance is created for each lookup.
		if ("1.2.840.113549.1.9.16.5.1".equals(oid)) {
			return new SigPolicyQualifierInfoURIDecoder();
		}
		if ("1.2.840.113549.1.9.16.5.2".equals(oid)) {
			return new SigPolicyQualifierInfoUserNoticeDecoder();
		}
		return null;
	}
}
