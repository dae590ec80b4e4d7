package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERBitString;

/**
 * This type is used to indicate the cryptographic operations for which the key
 * shall be used
 * <pre>
 * Usage ::= BIT STRING {
	encrypt			(0),
	decrypt			(1),
	sign			(2),
	signRecover		(3),
	keyEncipher		(4),
	keyDecipher		(5),
	verify			(6),
	verifyRecover	(7),
	derive			(8), 
	nonRepudiation	(9) }
 * </pre>
 */
public class Usage extends ASN1Based {

	static class Factory extends ASN1Based.Factory<Usage> {
		// nothing more needed
	}

	public static final Factory FACTORY = new Factory();

	@Override
	public void toString(PrettyPrinter out) {
		// The bit string is searched for by type from index 0, and null is printed when it is
		// missing.
		out.appendMember("keyUsage", getValueHolder().getNextTyped(0, DERBitString.class), null);
	}
}
