/*
 * Holds an ordered list of recipient encrypted keys. add appends a key after the existing ones,
 * and get wraps the child at a zero-based index.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * RecipientEncryptedKeys ::= SEQUENCE OF RecipientEncryptedKey
 */
public class RecipientEncryptedKeys extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RecipientEncryptedKeys> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A new list starts with no children, unlike structures here that preset a version
			// member.
			return new ASN1SequenceHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public RecipientEncryptedKeys() {
		super();
	}

	public void add(RecipientEncryptedKey recipientEncryptedKey) {
		getValueHolder().addChild(recipientEncryptedKey);
	}

	public RecipientEncryptedKey get(int index) {
		return RecipientEncryptedKey.FACTORY.create(getValueHolder().getChild(index));
	}
}
