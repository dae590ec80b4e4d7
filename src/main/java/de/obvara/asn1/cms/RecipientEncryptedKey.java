/*
 * Pairs a key-agreement recipient identifier at index 0 with the encrypted key at index 1. Each
 * accessor reads or writes its fixed position and wraps the value with that member's factory.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;

/**
 * RecipientEncryptedKey ::= SEQUENCE { rid KeyAgreeRecipientIdentifier,
 * encryptedKey EncryptedKey }
 */
public class RecipientEncryptedKey extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RecipientEncryptedKey> {
	}

	public static final Factory FACTORY = new Factory();

	public RecipientEncryptedKey() {
		super();
	}

	public EncryptedKey getEncryptedKey() {
		return EncryptedKey.FACTORY.create(getValueHolder().getChild(1));
	}

	public KeyAgreeRecipientIdentifier getRid() {
		return KeyAgreeRecipientIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setEncryptedKey(EncryptedKey encryptedKey) {
		getValueHolder().setChild(1, encryptedKey);
	}

	public void setRid(KeyAgreeRecipientIdentifier rid) {
		getValueHolder().setChild(0, rid);
	}
}
