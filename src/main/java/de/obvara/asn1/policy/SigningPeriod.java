package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Time;

import java.util.Date;

/**
 * SigningPeriod ::= SEQUENCE { notBefore GeneralizedTime, notAfter
 * GeneralizedTime OPTIONAL }
 */
public class SigningPeriod extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SigningPeriod> {
	}

	public static final Factory FACTORY = new Factory();

	public SigningPeriod() {
		super();
	}

	/**
	 * The end of the period or null when open.
	 */
	public Date getNotAfter() {
		// notAfter is OPTIONAL. A missing second element means the period has no end.
		ASN1ValueHolder holder = getValueHolder().getChild(1);
		return holder == null ? null : Time.FACTORY.create(holder).getTime();
	}

	public Date getNotBefore() {
		// notBefore is required and always at position 0.
		return Time.FACTORY.create(getValueHolder().getChild(0)).getTime();
	}
}
