/*
 * Abstract PKCS#15 identifier whose concrete form depends on the ASN.1 type that encodes it.
 * FACTORY sends an octet string to IdentifierOctetString and a UTF8 string to IdentifierUTF8, and
 * both expose the value as bytes and as text.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * A {@link Identifier} used for selecting an object.
 * 
 */
public abstract class Identifier extends ASN1Based {

	static class Factory<T extends Identifier> extends ASN1Based.Factory<T> {

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable choice)
				throws ObjectCreationException {
			// A null choice gives no factory; any other ASN.1 type raises ObjectCreationException.
			if (choice == null) {
				return null;
			}
			if (ASN1Tools.isInstanceOf(choice, DEROctetString.class)) {
				return IdentifierOctetString.FACTORY;
			}
			if (ASN1Tools.isInstanceOf(choice, DERUTF8String.class)) {
				return IdentifierUTF8.FACTORY;
			}
			throw new ObjectCreationException("Identifier based on " + choice
					+ " not supported");
		}
	}

	public static final Factory<Identifier> FACTORY = new Factory<Identifier>();

	public Identifier() {
		super();
	}

	public abstract byte[] getByteValue();

	public abstract String getStringValue();

}
