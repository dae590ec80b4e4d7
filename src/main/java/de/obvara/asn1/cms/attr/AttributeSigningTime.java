/*
 * Signing-time attribute whose factory is built with its OID. It holds a single time value at
 * index 0.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Time;

import java.util.Date;

import org.bouncycastle.asn1.ASN1UTCTime;

/**
 * The signing-time attribute (RFC 5652): one value Time (UTCTime or GeneralizedTime).
 */
public class AttributeSigningTime extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeSigningTime> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.5";

	public static final Factory FACTORY = new Factory();

	public AttributeSigningTime() {
		super();
	}

	/**
	 * The signing time or null.
	 */
	public Date getTime() {
		ASN1ValueHolder value = getAttrValue(0);
		// Returns null when value 0 is absent; otherwise the value is read through Time, which
		// accepts UTCTime or GeneralizedTime.
		return value == null ? null : Time.FACTORY.create(value).getTime();
	}

	public void setTime(ASN1UTCTime time) {
		// Writes the UTCTime as value 0, the value getTime reads.
		setAttrValue(0, time);
	}
}
