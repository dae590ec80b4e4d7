/*
 * Creates private key objects from a directory entry, choosing the concrete subtype from the
 * encoding: [0] becomes an EC key and an untagged sequence an RSA key. Any other encoding is
 * rejected with an `ObjectCreationException`.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A PKCS#15 private key: CHOICE { privateRSAKey PrivateKeyObject, privateECKey [0] ..., others
 * }. An untagged entry is an RSA key, [0] an EC key.
 */
public abstract class PrivateKeyObject extends KeyObject {

	public static class Factory<T extends PrivateKeyObject> extends KeyObject.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable type) throws ObjectCreationException {
			if (type instanceof ASN1TaggedObject) {
				ASN1TaggedObject tagged = (ASN1TaggedObject) type;
				// Only the generic factory maps [0] to an EC key. A subtype factory, or any other
				// tag, unwraps the tagged content and parses it itself.
				if (tagged.getTagNo() == 0 && this == PrivateKeyObject.FACTORY) {
					return (T) PrivateKeyObjectEC.FACTORY.basicCreate(tagged.getObject());
				}
				type = tagged.getObject();
			}
			return super.basicCreate(type);
		}

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable value) throws ObjectCreationException {
			// Subtype selection applies only when creating through the abstract base type;
			// concrete factories keep their own type.
			if (getType() != PrivateKeyObject.class) {
				return null;
			}
			if (value == null) {
				return null;
			}
			if (ASN1Tools.isASN1Sequence(value)) {
				return PrivateKeyObjectRSA.FACTORY;
			}
			// For example, a bare integer or octet string is neither a sequence nor tagged, so it
			// ends up here.
			throw new ObjectCreationException("PrivateKeyObject based on " + value + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static final Factory<PrivateKeyObject> FACTORY = new Factory<PrivateKeyObject>();

	private CommonPrivateKeyAttributes commonPrivateKeyAttributes;

	protected PrivateKeyObject() {
		super();
	}

	public CommonPrivateKeyAttributes getCommonPrivateKeyAttributes() {
		return commonPrivateKeyAttributes;
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		return getCommonPrivateKeyAttributes();
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// The common private key attributes come from the [0] sub class member, read after the
		// base class has parsed the common object attributes.
		commonPrivateKeyAttributes = CommonPrivateKeyAttributes.FACTORY.create(baseGetSubClassAttributes());
	}
}
