package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

import java.math.BigInteger;

public class Reference extends ASN1Based {

	static class Factory extends ASN1Based.Factory<Reference> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * @return The BigInteger value of the reference.
	 */
	public BigInteger getBigIntegerValue() {
		return getValueHolder().toDERInteger().getValue();
	}

	/**
	 * @return The int value of the reference.
	 */
	public int getIntValue() {
		return getValueHolder().toDERInteger().getValue().intValue();
	}

	/**
	 * @return The long value of the reference.
	 */
	public long getLongValue() {
		return getValueHolder().toDERInteger().getValue().longValue();
	}

}
