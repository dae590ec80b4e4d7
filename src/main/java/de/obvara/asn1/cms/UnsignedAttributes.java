/*
 * Unsigned attributes of a signer info. The factory starts each new instance with an empty holder
 * made with the true flag, the same kind of holder SignerInfos uses for its SET OF.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.Attributes;

/**
 * UnsignedAttributes ::= SET SIZE (1..MAX) OF Attribute
 */
public class UnsignedAttributes extends Attributes {

	public static class Factory extends Attributes.Factory<UnsignedAttributes> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder(true);
		}
	}

	public static final Factory FACTORY = new Factory();

	public UnsignedAttributes() {
		super();
	}
}
