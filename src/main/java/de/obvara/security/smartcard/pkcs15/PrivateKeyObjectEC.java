/*
 * Represents a private key object whose type attributes are read as EC key attributes.
 * initializeAfterCreate wraps the parsed type attributes once, getKeyAttributes returns that
 * wrapper, and isEC reports true.
 */
package de.obvara.security.smartcard.pkcs15;

/**
 * <pre>
 * 
PrivateECKeyAttributes ::= KeyAttributes
	 *   
 * </pre>
 */
public class PrivateKeyObjectEC extends PrivateKeyObject {

	static class Factory extends PrivateKeyObject.Factory<PrivateKeyObjectEC> {
		// nothing needed
	}

	public static final Factory FACTORY = new Factory();

	private PrivateECKeyAttributes privateECKeyAttributes;

	@Override
	public AbstractValueObjectHolder getKeyAttributes() {
		return getPrivateECKeyAttributes();
	}

	public PrivateECKeyAttributes getPrivateECKeyAttributes() {
		return privateECKeyAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		// The parent setup runs first and only then are the type attributes wrapped, so
		// getPrivateECKeyAttributes returns null until this has run.
		super.initializeAfterCreate();
		privateECKeyAttributes = PrivateECKeyAttributes.FACTORY
				.create(baseGetTypeAttributes());
	}

	@Override
	public boolean isEC() {
		return true;
	}

}
