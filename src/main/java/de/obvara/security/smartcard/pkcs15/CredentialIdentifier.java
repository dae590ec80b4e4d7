/*
 * Reads a two-element sequence. Position 0 is an integer type. Position 1 is a value whose form
 * depends on that type, so it is returned as the raw holder.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;

/**
 *
 *         CredentialIdentifier ::= SEQUENCE { type INT, value ANY DEFINED BY
 *         type)
 */
@SuppressWarnings("serial")
public class CredentialIdentifier extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CredentialIdentifier> {
	}

	public static final CredentialIdentifier.Factory FACTORY = new CredentialIdentifier.Factory();

	public Integer getType() {
		// Child 0 is read unconditionally. The value is narrowed with intValue, so a type of
		// 2147483648 would come back as -2147483648.
		ASN1Integer integer = getValueHolder().getChild(0).toDERInteger();
		if (integer != null) {
			return integer.getValue().intValue();
		}
		return null;
	}

	public Object getValue() {
		return getValueHolder().getChild(1);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		// Prints the raw holders, not the converted type returned by getType.
		pp.appendMember("type", getValueHolder().getChild(0), null);
		pp.appendMember("value", getValueHolder().getChild(1), null);
	}

}
