/*
 * Wraps an INTEGER serial number, reading and replacing it as a BigInteger through the value
 * holder.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * CertificateSerialNumber ::= INTEGER
 */
public class CertificateSerialNumber extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateSerialNumber> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// New instances start as the INTEGER 0, so getValue has a value to read before
			// setValue is called.
			return new ASN1ValueHolder(new ASN1Integer(0));
		}
	}

	public static final Factory FACTORY = new Factory();

	static public CertificateSerialNumber create(BigInteger value) {
		// FACTORY.createNew gives a fresh instance whose value is then set to the given number.
		CertificateSerialNumber result = FACTORY.createNew();
		result.setValue(value);
		return result;
	}

	public CertificateSerialNumber() {
		super();
	}

	public BigInteger getValue() {
		return getValueHolder().toDERInteger().getValue();
	}

	public void setValue(BigInteger value) {
		getValueHolder().setValue(new ASN1Integer(value));
	}
}
