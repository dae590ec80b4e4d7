/*
 * Models key-transport recipient info as a sequence of version, recipient identifier, key
 * encryption algorithm and encrypted key, at fixed positions 0 to 3. setRecipientIdentifier keeps
 * the version in step with the identifier choice.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version CMSVersion, rid
 * RecipientIdentifier, keyEncryptionAlgorithm
 * KeyEncryptionAlgorithmIdentifier, encryptedKey EncryptedKey }
 */
public class KeyTransRecipientInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<KeyTransRecipientInfo> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			// A new instance starts with version 0, the value for an issuer-and-serial recipient,
			// until setRecipientIdentifier rewrites it.
			holder.addChild(new ASN1Integer(0));
			return holder;
		}
	}

	public static final Factory FACTORY = new Factory();

	public KeyTransRecipientInfo() {
		super();
	}

	public EncryptedKey getEncryptedKey() {
		return EncryptedKey.FACTORY.create(getValueHolder().getChild(3));
	}

	public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier() {
		return KeyEncryptionAlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(2));
	}

	public RecipientIdentifier getRecipientIdentifier() {
		return RecipientIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public void setEncryptedKey(EncryptedKey encryptedKey) {
		getValueHolder().setChild(3, encryptedKey);
	}

	public void setKeyEncryptionAlgorithmIdentifier(
			KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm) {
		getValueHolder().setChild(2, keyEncryptionAlgorithm);
	}

	/**
	 * Set the recipient; the version follows the choice (0 for issuer and
	 * serial number, 2 for a subject key identifier).
	 */
	public void setRecipientIdentifier(RecipientIdentifier recipientIdentifier) {
		getValueHolder().setChild(1, recipientIdentifier);
		// The version is rewritten on every call, so a later change of identifier choice also
		// updates it. A null identifier throws here because its choice is queried.
		getValueHolder().setChild(0, Version.create(recipientIdentifier.isIssuerAndSerialNumber() ? 0 : 2));
	}
}
