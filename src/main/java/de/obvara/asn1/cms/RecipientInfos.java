/*
 * Collects recipient infos in a holder built with the same constructor flag used for the other SET
 * OF types in these files. add appends an entry, and get wraps the child at a zero-based index.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * RecipientInfos ::= SET OF RecipientInfo
 */
public class RecipientInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RecipientInfos> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder(true);
		}
	}

	public static final Factory FACTORY = new Factory();

	public RecipientInfos() {
		super();
	}

	public void add(RecipientInfo recipientInfo) {
		getValueHolder().addChild(recipientInfo);
	}

	public RecipientInfo get(int index) {
		return RecipientInfo.FACTORY.create(getValueHolder().getChild(index));
	}
}
