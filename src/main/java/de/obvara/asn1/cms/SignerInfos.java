/*
 * Wraps a SignerInfos SET OF, starting from an empty holder made with the true flag. add appends a
 * signer info, and get wraps the child at the given position with the SignerInfo factory.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * SignerInfos ::= SET OF SignerInfo
 */
public class SignerInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerInfos> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder(true);
		}
	}

	public static final Factory FACTORY = new Factory();

	public SignerInfos() {
		super();
	}

	public void add(SignerInfo signerInfo) {
		getValueHolder().addChild(signerInfo);
	}

	public SignerInfo get(int index) {
		return SignerInfo.FACTORY.create(getValueHolder().getChild(index));
	}
}
