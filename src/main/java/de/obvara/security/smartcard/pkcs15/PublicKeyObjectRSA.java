/*
 * Represents a public key object whose type attributes are RSA key attributes. A parsed object
 * wraps its existing type attributes; a newly built object creates empty attributes and installs
 * their value holder, and isRSA reports true.
 */
package de.obvara.security.smartcard.pkcs15;

/**
 * <pre>
 * 
PublicRSAKeyAttributes ::= KeyAttributes
	 *   
 * </pre>
 */
public class PublicKeyObjectRSA extends PublicKeyObject {

	public static class Factory extends PublicKeyObject.Factory<PublicKeyObjectRSA> {
	}

	public static final Factory FACTORY = new Factory();

	private PublicRSAKeyAttributes publicRSAKeyAttributes;

	@Override
	public AbstractValueObjectHolder getKeyAttributes() {
		return getPublicRSAKeyAttributes();
	}

	public PublicRSAKeyAttributes getPublicRSAKeyAttributes() {
		return publicRSAKeyAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Wraps the type attributes already parsed, after the parent setup; the getter returns
		// null before this runs.
		publicRSAKeyAttributes = PublicRSAKeyAttributes.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Fresh attributes are created and their value holder is written back as the type
		// attributes, so a new key carries them in its content.
		publicRSAKeyAttributes = PublicRSAKeyAttributes.FACTORY.createNew();
		baseSetTypeAttributes(publicRSAKeyAttributes.getValueHolder());
	}

	@Override
	public boolean isRSA() {
		return true;
	}

}
