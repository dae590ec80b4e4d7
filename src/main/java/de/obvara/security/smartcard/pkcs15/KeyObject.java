/*
 * Base for PKCS#15 key objects, exposing the common key attributes, identifier, key reference and
 * usage. Those attributes are decoded once by whichever init hook ran and are cached in a field.
 * Getters that use the field need one of the two hooks to have run first.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * The KeyObject base class.
 * 
 */
public abstract class KeyObject extends Pkcs15Object {

	static class Factory<T extends KeyObject> extends Pkcs15Object.Factory<T> {
	}

	private CommonKeyAttributes commonKeyAttributes;

	public KeyObject() {
		super();
	}

	@Override
	public ASN1Based getClassAttributes() {
		return getCommonKeyAttributes();
	}

	public CommonKeyAttributes getCommonKeyAttributes() {
		return commonKeyAttributes;
	}

	@Override
	public Identifier getIdentifier() {
		CommonKeyAttributes common = getCommonKeyAttributes();
		return common.getIdentifier();
	}

	public abstract AbstractValueObjectHolder getKeyAttributes();

	public int getKeyReference() {
		return getCommonKeyAttributes().getKeyReference();
	}

	@Override
	public ASN1Based getTypeAttributes() {
		return getKeyAttributes();
	}

	public KeyUsageFlags getUsage() {
		return getCommonKeyAttributes().getUsage();
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Decodes the existing class attributes when the object was read from ASN.1.
		commonKeyAttributes = (CommonKeyAttributes) CommonKeyAttributes.FACTORY
				.create(baseGetClassAttributes());
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// For a new object, creates empty attributes and then registers their value holder as the
		// class attributes.
		commonKeyAttributes = (CommonKeyAttributes) CommonKeyAttributes.FACTORY
				.createNew();
		baseSetClassAttributes(commonKeyAttributes.getValueHolder());
	}

	public boolean isEC() {
		// Default answers: neither EC nor RSA.
		return false;
	}

	public boolean isRSA() {
		return false;
	}
}
