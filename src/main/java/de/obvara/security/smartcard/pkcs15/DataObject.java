/*
 * Models a PKCS#15 data object and the factory that builds one from ASN.1. selectSubtypeFactory
 * picks DataObjectAny for both a sequence and a tagged choice. basicCreate then strips one tag
 * layer before the generic Pkcs15Object creation. The class attributes are decoded anew on each
 * access, and the identifier is read from them.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * The java representation of a PKCS#15 data object.
 * 
 */
public abstract class DataObject extends Pkcs15Object {

	static class Factory<T extends DataObject> extends Pkcs15Object.Factory<T> {
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable choice)
				throws ObjectCreationException {
			// A null choice yields no factory rather than an error; any type other than a sequence
			// or a tagged object raises ObjectCreationException.
			if (choice == null) {
				return null;
			}
			if (ASN1Tools.isASN1Sequence(choice)) {
				return DataObjectAny.FACTORY;
			}
			if (ASN1Tools.isASN1Tagged(choice)) {
				return DataObjectAny.FACTORY;
			}
			throw new ObjectCreationException("DataObject based on " + choice
					+ " not supported");
		}

		@Override
		protected T basicCreate(ASN1Encodable valueHolder)
				throws ObjectCreationException {
			// Only one level of tagging is removed, so a tagged sequence reaches super.basicCreate
			// as the bare sequence.
			if (valueHolder instanceof ASN1TaggedObject) {
				valueHolder = ((ASN1TaggedObject) valueHolder).getObject();
			}
			return super.basicCreate(valueHolder);
		}
	}

	public DataObject() {
		super();
	}

	@Override
	public ASN1Based getClassAttributes() {
		return getCommonDataObjectAttributes();
	}

	public CommonDataObjectAttributes getCommonDataObjectAttributes() {
		// A fresh wrapper is built from the stored class attributes on every call; nothing is
		// cached.
		return (CommonDataObjectAttributes) CommonDataObjectAttributes.FACTORY
				.create(baseGetClassAttributes());
	}

	@Override
	public Identifier getIdentifier() {
		CommonDataObjectAttributes common = getCommonDataObjectAttributes();
		return common.getIdentifier();
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		// Data objects carry no subclass attributes, so this is always null.
		return null;
	}

}
