/*
 * Generic secret key object that exposes its type and subclass attributes through untyped holders.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

public class SecretKeyObjectAny extends SecretKeyObject {

	public static class Factory extends SecretKeyObject.Factory<SecretKeyObjectAny> {
	}

	public static final Factory FACTORY = new Factory();

	@Override
	public AbstractValueObjectHolder getKeyAttributes() {
		return AnyValueObjectHolder.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		// A new wrapper is built from the subclass attributes on each call.
		return AnyObject.FACTORY.create(baseGetSubClassAttributes());
	}
}
