/*
 * Represents a private key object whose type attributes are RSA key attributes. A parsed object
 * wraps its existing type attributes, while a newly built object creates empty attributes and
 * installs their value holder as its type attributes.
 */
package de.obvara.security.smartcard.pkcs15;

public class PrivateKeyObjectRSA extends PrivateKeyObject {

	public static class Factory extends PrivateKeyObject.Factory<PrivateKeyObjectRSA> {
	}

	public static final Factory FACTORY = new Factory();

	private AbstractKeyAttributesRSA privateRSAKeyAttributes;

	@Override
	public AbstractValueObjectHolder getKeyAttributes() {
		return getPrivateRSAKeyAttributes();
	}

	public AbstractKeyAttributesRSA getPrivateRSAKeyAttributes() {
		return privateRSAKeyAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Reading an existing key wraps the type attributes already present, after the parent
		// setup.
		privateRSAKeyAttributes = PrivateRSAKeyAttributes.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// For a new key, the fresh attributes' value holder is stored as the object's type
		// attributes, so the field and the object's content start from the same holder.
		privateRSAKeyAttributes = PrivateRSAKeyAttributes.FACTORY.createNew();
		baseSetTypeAttributes(privateRSAKeyAttributes.getValueHolder());
	}

	@Override
	public boolean isRSA() {
		return true;
	}

}
