/*
 * Read-only view of a SEQUENCE OF SignPolExtn, wrapping each child value holder on demand through
 * the SignPolExtn factory.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * SignPolExtensions ::= SEQUENCE OF SignPolExtn
 */
public class SignPolExtensions extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignPolExtensions> {
	}

	public static final Factory FACTORY = new Factory();

	public SignPolExtensions() {
		super();
	}

	public SignPolExtn getExtension(int index) {
		return SignPolExtn.FACTORY.create(getValueHolder().getChild(index));
	}

	/**
	 * The extension with the id or null.
	 */
	public SignPolExtn getExtensionById(String id) {
		// Linear scan in child order, so the first of duplicate ids wins; id.equals means a null
		// id throws.
		for (ASN1ValueHolder child : getValueHolder()) {
			SignPolExtn extension = SignPolExtn.FACTORY.create(child);
			if (id.equals(extension.getExtnID())) {
				return extension;
			}
		}
		return null;
	}
}
