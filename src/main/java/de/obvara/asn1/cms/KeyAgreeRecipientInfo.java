/*
 * Models key-agreement recipient info as a sequence: version 3, the explicitly [0]-tagged
 * originator, an optional explicit [1] ukm, the key encryption algorithm and the encrypted keys.
 * Positions after the ukm come from getKeyEncryptionAlgorithmIndex, so the algorithm and key
 * accessors shift together when a ukm is present.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * KeyAgreeRecipientInfo ::= SEQUENCE { version CMSVersion (3), originator [0]
 * EXPLICIT OriginatorIdentifierOrKey, ukm [1] EXPLICIT UserKeyingMaterial
 * OPTIONAL, keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 * recipientEncryptedKeys RecipientEncryptedKeys }
 */
public class KeyAgreeRecipientInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<KeyAgreeRecipientInfo> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			// A new instance starts with version 3 at index 0, the fixed version of this
			// structure.
			holder.addChild(new ASN1Integer(3));
			return holder;
		}
	}

	public static final Factory FACTORY = new Factory();

	public KeyAgreeRecipientInfo() {
		super();
	}

	/**
	 * The index of the key encryption algorithm (after the optional ukm).
	 */
	protected int getKeyEncryptionAlgorithmIndex() {
		ASN1ValueHolder holder = getValueHolder();
		// A tagged third child is the ukm and pushes the algorithm to index 3; otherwise the
		// algorithm is at 2. Example: version, [0] originator, [1] ukm, algorithm gives 3.
		ASN1ValueHolder third = holder.getChild(2);
		return third != null && third.isTagged() ? 3 : 2;
	}

	public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() {
		return KeyEncryptionAlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(
				getKeyEncryptionAlgorithmIndex()));
	}

	public OriginatorIdentifierOrKey getOriginator() {
		ASN1TaggedHolder tagged = getValueHolder().getNextTagged(1, 0);
		if (tagged == null) {
			return null;
		}
		// An originator stored through setOriginator is returned as that object; a decoded one is
		// read by marking the tag explicit and wrapping its inner child.
		if (tagged.getContent() instanceof OriginatorIdentifierOrKey) {
			return (OriginatorIdentifierOrKey) tagged.getContent();
		}
		tagged.setExplicit(true);
		return OriginatorIdentifierOrKey.FACTORY.create(tagged.getChild());
	}

	public RecipientEncryptedKeys getRecipientEncryptedKeys() {
		return RecipientEncryptedKeys.FACTORY.create(getValueHolder().getChild(
				getKeyEncryptionAlgorithmIndex() + 1));
	}

	public void setKeyEncryptionAlgorithm(KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm) {
		getValueHolder().setChild(getKeyEncryptionAlgorithmIndex(), keyEncryptionAlgorithm);
	}

	public void setOriginator(OriginatorIdentifierOrKey originator) {
		// The originator is always written at index 1; the true flag matches the EXPLICIT tagging
		// of this member and the way getOriginator unwraps it.
		getValueHolder().setChild(1, new ASN1TaggedHolder(true, 0, originator));
	}

	public void setRecipientEncryptedKeys(RecipientEncryptedKeys recipientEncryptedKeys) {
		// The target position depends on whether a tagged ukm sits at index 2 at the time of the
		// call.
		getValueHolder().setChild(getKeyEncryptionAlgorithmIndex() + 1, recipientEncryptedKeys);
	}
}
