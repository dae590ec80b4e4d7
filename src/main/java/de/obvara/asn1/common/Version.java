/*
 * Views a bare INTEGER version; new instances hold 0, and values are read and written as
 * BigInteger.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * Version ::= INTEGER
 */
public class Version extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Version> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A new instance holds 0.
			return new ASN1ValueHolder(new ASN1Integer(0));
		}
	}

	public static final Factory FACTORY = new Factory();

	static public Version create(int version) {
		Version result = FACTORY.createNew();
		// Replaces the initial 0 with the given version.
		result.setValue(BigInteger.valueOf(version));
		return result;
	}

	public Version() {
		super();
	}

	public int getIntValue() {
		// BigInteger.intValue keeps only the low 32 bits, so a value of 2^32 + 1 reads as 1.
		return getValue().intValue();
	}

	public BigInteger getValue() {
		return getValueHolder().toDERInteger().getValue();
	}

	public void setValue(BigInteger value) {
		getValueHolder().setValue(new ASN1Integer(value));
	}
}
