/*
 * Builds public key objects from ASN.1 values, choosing a concrete subtype from the value's shape.
 * When the factory's type is the base class, a sequence selects the RSA subtype and a tagged value
 * selects the other subtype. Tagged input is unwrapped before any factory parses it. After
 * creation, the superclass's subclass attributes are wrapped as common public-key attributes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

public abstract class PublicKeyObject extends KeyObject {

	static class Factory<T extends PublicKeyObject> extends KeyObject.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable type) throws ObjectCreationException {
			// The tag selects the subtype before the tagged wrapper is unwrapped, so the subtype
			// parses the inner value.
			if (type instanceof ASN1TaggedObject) {
				ASN1Based.Factory subtypeFactory = selectSubtypeFactory(type);
				// The value is unwrapped even when no subtype is chosen, so the inherited parsing
				// also sees the inner value.
				type = ((ASN1TaggedObject) type).getObject();
				// Delegating to this factory again would loop, so only a different factory is
				// used.
				if (subtypeFactory != null && subtypeFactory != this) {
					return (T) ((Factory<?>) subtypeFactory).basicCreate(type);
				}
			}
			return super.basicCreate(type);
		}

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable value) throws ObjectCreationException {
			// Subtype factories return null here and parse the value themselves.
			if (getType() != PublicKeyObject.class) {
				return null;
			}
			if (value == null) {
				return null;
			}
			if (ASN1Tools.isASN1Sequence(value)) {
				return PublicKeyObjectRSA.FACTORY;
			}
			if (ASN1Tools.isASN1Tagged(value)) {
				return PublicKeyObjectAny.FACTORY;
			}
			// Anything that is neither a sequence nor tagged is rejected instead of falling back
			// to the base parsing.
			throw new ObjectCreationException("PublicKeyObject based on " + value + " not supported");
		}
	}

	public static final Factory<PublicKeyObject> FACTORY = new Factory<PublicKeyObject>();

	private CommonPublicKeyAttributes commonPublicKeyAttributes;

	public CommonPublicKeyAttributes getCommonPublicKeyAttributes() {
		return commonPublicKeyAttributes;
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		return getCommonPublicKeyAttributes();
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Runs after the superclass has set up the common attributes, so the subclass attributes
		// are already there to wrap.
		commonPublicKeyAttributes = CommonPublicKeyAttributes.FACTORY.create(baseGetSubClassAttributes());
	}

	public void setCommonPublicKeyAttributes(CommonPublicKeyAttributes commonPublicKeyAttributes) {
		this.commonPublicKeyAttributes = commonPublicKeyAttributes;
	}

}
