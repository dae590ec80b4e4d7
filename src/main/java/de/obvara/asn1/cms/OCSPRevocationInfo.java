/*
 * Specializes the other-revocation-info sequence for OCSP responses. A new instance carries the
 * OID at index 0, and the response is stored as the second member through the parent's accessors.
 * Reading decodes that member with the library's OCSPResponse parser.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ocsp.OCSPResponse;

/**
 * An {@link OtherRevocationInfoFormat} of type id-ri-ocsp-response holding an
 * OCSPResponse (RFC 5940).
 */
public class OCSPRevocationInfo extends OtherRevocationInfoFormat {

	public static class Factory extends OtherRevocationInfoFormat.Factory<OCSPRevocationInfo> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			holder.addChild(new ASN1ObjectIdentifier(OID));
			return holder;
		}
	}

	/**
	 * id-ri-ocsp-response
	 */
	public static final String OID = "1.3.6.1.5.5.7.16.2";

	public static final Factory FACTORY = new Factory();

	public OCSPRevocationInfo() {
		super();
	}

	public OCSPResponse getOCSPResponse() {
		ASN1ValueHolder holder = getOtherRevInfo();
		// An absent second member gives null instead of a parse attempt.
		return holder == null ? null : OCSPResponse.getInstance(holder.toASN1Primitive());
	}

	public void setOCSPResponse(OCSPResponse response) {
		setOtherRevInfo(response);
	}
}
