/*
 * Models a revocation entry as an object identifier at index 0 and a value defined by it at index
 * 1. When decoding, the factory inspects the identifier and hands OCSP entries to the OCSP
 * subclass factory, so callers of the base factory receive the more specific type.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * OtherRevocationInfoFormat ::= SEQUENCE { otherRevInfoFormat OBJECT
 * IDENTIFIER, otherRevInfo ANY DEFINED BY otherRevInfoFormat }
 * <p>
 * OCSP responses (id-ri-ocsp-response) are read as {@link OCSPRevocationInfo}.
 * </p>
 */
public class OtherRevocationInfoFormat extends ASN1Based {

	public static class Factory<T extends OtherRevocationInfoFormat> extends ASN1Based.Factory<T> {

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable value) {
			// Subtype selection applies only to the base type, so a subclass factory such as the
			// OCSP one keeps its own type.
			if (getType() == OtherRevocationInfoFormat.class) {
				ASN1Sequence sequence = ASN1Sequence.getInstance(value.toASN1Primitive());
				// An empty sequence has no identifier to check and stays a plain instance;
				// returning null means that no subtype applies.
				if (sequence.size() > 0
						&& OCSPRevocationInfo.OID.equals(ASN1ObjectIdentifier.getInstance(
								sequence.getObjectAt(0)).getId())) {
					return OCSPRevocationInfo.FACTORY;
				}
			}
			return null;
		}
	}

	public static final Factory<OtherRevocationInfoFormat> FACTORY = new Factory<OtherRevocationInfoFormat>();

	public OtherRevocationInfoFormat() {
		super();
	}

	public ASN1ValueHolder getOtherRevInfo() {
		return getValueHolder().getChild(1);
	}

	public void setOtherRevInfo(ASN1Encodable value) {
		getValueHolder().setChild(1, value);
	}
}
