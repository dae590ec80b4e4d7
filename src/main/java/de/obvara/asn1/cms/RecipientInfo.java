/*
 * Represents the recipient info choice in one value holder whose tag gives the alternative:
 * untagged for key transport, and tags 1 to 4 for key agreement, KEK, password and other. Each
 * is-method compares getTag to these numbers. Readers and setters exist only for the key transport
 * and key agreement alternatives.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * RecipientInfo ::= CHOICE { ktri KeyTransRecipientInfo, kari [1]
 * KeyAgreeRecipientInfo, kekri [2] KEKRecipientInfo, pwri [3]
 * PasswordRecipientinfo, ori [4] OtherRecipientInfo }
 */
public class RecipientInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RecipientInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public RecipientInfo() {
		super();
	}

	public KeyAgreeRecipientInfo getKeyAgreeRecipientInfo() {
		if (!isKeyAgreeRecipientInfo()) {
			return null;
		}
		ASN1ValueHolder holder = getValueHolder();
		// Content placed by setKeyAgreeRecipientInfo is returned directly; a decoded holder is
		// parsed from its implicit [1] tag back into a sequence.
		if (holder instanceof ASN1TaggedHolder
				&& ((ASN1TaggedHolder) holder).getContent() instanceof KeyAgreeRecipientInfo) {
			return (KeyAgreeRecipientInfo) ((ASN1TaggedHolder) holder).getContent();
		}
		ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(holder.toASN1Primitive());
		return KeyAgreeRecipientInfo.FACTORY.create(ASN1Sequence.getInstance(tagged, false));
	}

	public KeyTransRecipientInfo getKeyTransRecipientInfo() {
		if (!isKeyTransRecipientInfo()) {
			return null;
		}
		// The untagged holder is itself the key transport sequence, so it is wrapped without
		// unpacking.
		return KeyTransRecipientInfo.FACTORY.create(getValueHolder());
	}

	/**
	 * The tag of the choice taken, -1 for a KeyTransRecipientInfo.
	 */
	protected int getTag() {
		ASN1ValueHolder holder = getValueHolder();
		if (holder instanceof ASN1TaggedHolder) {
			return ((ASN1TaggedHolder) holder).getTagNo();
		}
		return -1;
	}

	public boolean isKEKRecipientInfo() {
		return getTag() == 2;
	}

	public boolean isKeyAgreeRecipientInfo() {
		return getTag() == 1;
	}

	public boolean isKeyTransRecipientInfo() {
		return getTag() == -1;
	}

	public boolean isOtherRecipientInfo() {
		return getTag() == 4;
	}

	public boolean isPasswordRecipientInfo() {
		return getTag() == 3;
	}

	public void setKeyAgreeRecipientInfo(KeyAgreeRecipientInfo keyAgreeRecipientInfo) {
		// The false flag gives an implicit [1] tag, the form the getter decodes.
		setValueHolder(new ASN1TaggedHolder(false, 1, keyAgreeRecipientInfo));
	}

	public void setKeyTransRecipientInfo(KeyTransRecipientInfo keyTransRecipientInfo) {
		// Adopting the given holder makes this choice untagged, which isKeyTransRecipientInfo
		// reports as -1.
		setValueHolder(keyTransRecipientInfo.getValueHolder());
	}
}
