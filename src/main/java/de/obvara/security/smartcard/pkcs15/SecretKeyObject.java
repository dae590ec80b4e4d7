/*
 * Base for secret key objects, with a factory that strips an outer tag before parsing and routes
 * sequences and tagged values to the generic subtype.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

public abstract class SecretKeyObject extends KeyObject {

	static class Factory<T extends SecretKeyObject> extends KeyObject.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable type) throws ObjectCreationException {
			if (type instanceof ASN1TaggedObject) {
				// An outer tag is unwrapped so parsing sees the inner object.
				type = ((ASN1TaggedObject) type).getObject();
			}
			return super.basicCreate(type);
		}

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable value) throws ObjectCreationException {
			// No value yields no factory rather than an error.
			if (value == null) {
				return null;
			}
			if (ASN1Tools.isASN1Sequence(value)) {
				return SecretKeyObjectAny.FACTORY;
			}
			if (ASN1Tools.isASN1Tagged(value)) {
				return SecretKeyObjectAny.FACTORY;
			}
			// Any value that is neither a sequence nor tagged is rejected.
			throw new ObjectCreationException("SecretKeyObject based on " + value + " not supported");
		}

	}

	public static final Factory<SecretKeyObject> FACTORY = new Factory<SecretKeyObject>();

}
