package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * CommonSecretKeyAttributes ::= SEQUENCE { keyLen INTEGER OPTIONAL, -- Length
 * of secret key in bits value KeyValue OPTIONAL }
 *
 */
@SuppressWarnings("serial")
public class CommonSecretKeyAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonSecretKeyAttributes> {
	}

	public static final CommonSecretKeyAttributes.Factory FACTORY = new CommonSecretKeyAttributes.Factory();

	@Override
	public void toString(PrettyPrinter pp) {
		// Prints child 0 as keyLen; both fields are optional.
		pp.appendMember("keyLen", getValueHolder().getChild(0), null);
	}

}
