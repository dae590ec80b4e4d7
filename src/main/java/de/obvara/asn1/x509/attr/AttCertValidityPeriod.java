/*
 * Positional view of the two validity bounds of an attribute certificate, each returned as a Time
 * wrapper rather than a Date.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.Time;

/**
 * AttCertValidityPeriod ::= SEQUENCE { notBeforeTime GeneralizedTime,
 * notAfterTime GeneralizedTime }
 */
public class AttCertValidityPeriod extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AttCertValidityPeriod> {
	}

	public static final Factory FACTORY = new Factory();

	public AttCertValidityPeriod() {
		super();
	}

	public Time getNotAfterTime() {
		// Child 1 is the end bound and child 0 the start; callers call getTime for a Date.
		return Time.FACTORY.create(getValueHolder().getChild(1));
	}

	public Time getNotBeforeTime() {
		return Time.FACTORY.create(getValueHolder().getChild(0));
	}
}
