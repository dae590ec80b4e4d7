/*
 * Views a bare OCTET STRING key identifier; new instances hold zero octets.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;

/**
 * SubjectKeyIdentifier ::= KeyIdentifier ::= OCTET STRING
 */
public class SubjectKeyIdentifier extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SubjectKeyIdentifier> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A new instance holds an empty OCTET STRING, so getBytes returns a zero-length array.
			return new ASN1ValueHolder(new DEROctetString(new byte[0]));
		}
	}

	public static final Factory FACTORY = new Factory();

	public SubjectKeyIdentifier() {
		super();
	}

	/**
	 * The key identifier bytes.
	 */
	public byte[] getBytes() {
		return getValueHolder().toDEROctetString().getOctets();
	}
}
