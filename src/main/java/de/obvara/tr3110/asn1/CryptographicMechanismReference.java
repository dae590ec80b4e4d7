/*
 * Wraps a context-specific [0] value with implicit tagging (encoded tag 80) that holds an object
 * identifier. setProtocol replaces the value holder with such a tagged OID, and getProtocol
 * decodes it back to its dotted string. A factory-created instance starts as an empty octet string
 * under the same tag.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;

/**
 * The cryptographic mechanism reference of MANAGE SECURITY ENVIRONMENT (tag 80): the protocol
 * OID without its tag.
 */
public class CryptographicMechanismReference extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CryptographicMechanismReference> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1TaggedHolder(false, TAG, new DEROctetString(new byte[0]));
		}
	}

	static public final Factory FACTORY = new Factory();

	static public final int TAG = 0;

	public CryptographicMechanismReference() {
		super();
	}

	/**
	 * The protocol OID, or <code>null</code>.
	 */
	public String getProtocol() {
		ASN1Primitive primitive = toASN1Primitive();
		// A value not built as a tagged object gives null instead of an exception.
		if (!(primitive instanceof ASN1TaggedObject)) {
			return null;
		}
		try {
			// false selects implicit tagging: the tagged object's content is read directly as the
			// OID body.
			return ASN1ObjectIdentifier.getInstance((ASN1TaggedObject) primitive, false).getId();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public void setProtocol(String oid) {
		setValueHolder(new ASN1TaggedHolder(false, TAG, new ASN1ObjectIdentifier(oid)));
	}
}
