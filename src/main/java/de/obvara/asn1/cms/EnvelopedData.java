/*
 * Models a CMS enveloped-data sequence in which member positions shift with the optional tagged
 * originator info. Every accessor after the version computes its index through
 * getRecipientInfosIndex. Without an originator, the recipient infos and the encrypted content
 * info sit at 1 and 2; with one, they sit at 2 and 3.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;

/**
 * EnvelopedData ::= SEQUENCE { version CMSVersion, originatorInfo [0]
 * IMPLICIT OriginatorInfo OPTIONAL, recipientInfos RecipientInfos,
 * encryptedContentInfo EncryptedContentInfo, unprotectedAttrs [1] IMPLICIT
 * UnprotectedAttributes OPTIONAL }
 */
public class EnvelopedData extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EnvelopedData> {
	}

	public static final Factory FACTORY = new Factory();

	public EnvelopedData() {
		super();
	}

	/**
	 * The index of the recipient infos (after the optional originator info).
	 */
	protected int getRecipientInfosIndex() {
		// Only a tagged child at index 1 counts as originator info. Example: version, [0]
		// originator, set of recipients gives index 2, while version, set of recipients gives 1.
		ASN1ValueHolder second = getValueHolder().getChild(1);
		return second != null && second.isTagged() ? 2 : 1;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		// Asks for a SEQUENCE at the position right after the recipient infos, because the
		// encrypted content info is encoded as a sequence.
		return EncryptedContentInfo.FACTORY.create(getValueHolder().getNextTyped(
				getRecipientInfosIndex() + 1, ASN1Sequence.class));
	}

	public RecipientInfos getRecipientInfos() {
		return RecipientInfos.FACTORY.create(getValueHolder().getNextTyped(getRecipientInfosIndex(),
				ASN1Set.class));
	}

	public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo) {
		// The index is read from the current children, so the originator, if any, must already be
		// in place or this member lands one position too early.
		getValueHolder().setChild(getRecipientInfosIndex() + 1, encryptedContentInfo);
	}

	public void setRecipientInfos(RecipientInfos recipientInfos) {
		getValueHolder().setChild(getRecipientInfosIndex(), recipientInfos);
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}
}
