/*
 * Wraps an X.509 Name, converting its primitive into a BouncyCastle X500Name each time one is
 * needed.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Name ::= CHOICE { rdnSequence RDNSequence }
 */
public class Name extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Name> {
	}

	public static final Factory FACTORY = new Factory();

	public Name() {
		super();
	}

	/**
	 * The name as BouncyCastle X500Name.
	 */
	public X500Name toX500Name() {
		return X500Name.getInstance(toASN1Primitive());
	}

	@Override
	public String toString() {
		// Prints through X500Name, so the text follows BouncyCastle's default name style.
		return toX500Name().toString();
	}
}
