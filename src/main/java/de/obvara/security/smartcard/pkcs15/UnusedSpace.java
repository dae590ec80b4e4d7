package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * <pre>
 * UnusedSpace ::= SEQUENCE {
		path							Path OPTIONAL,
		authId							OCTET STRING OPTIONAL }
 * </pre>
 */
public class UnusedSpace extends ASN1Based {

	static class Factory extends ASN1Based.Factory<UnusedSpace> {
		// nothing more needed
	}

	public static final Factory FACTORY = new Factory();

	@Override
	public void toString(PrettyPrinter out) {
		// The first child is printed as the path even when it is the octet-string authId, because
		// the path is optional.
		out.appendMember("path", getValueHolder().getChild(0), null);
		// The authId is found by type from index 1 and prints null when it is absent.
		out.appendMember("authId", getValueHolder().getNextTyped(1, ASN1OctetString.class), null);
	}

}
