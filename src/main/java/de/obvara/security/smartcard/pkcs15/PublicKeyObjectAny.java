/*
 * Represents a public key object of unspecified kind that exposes its type attributes through a
 * generic holder and reports isRSA as false.
 */
package de.obvara.security.smartcard.pkcs15;

public class PublicKeyObjectAny extends PublicKeyObject {

	public static class Factory extends PublicKeyObject.Factory<PublicKeyObjectAny> {
	}

	public static final Factory FACTORY = new Factory();

	@Override
	public AbstractValueObjectHolder getKeyAttributes() {
		// A new holder is built on every call; nothing is cached.
		return AnyValueObjectHolder.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	public boolean isRSA() {
		return false;
	}

}
