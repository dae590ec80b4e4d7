/*
 * A tagged holder for the APPLICATION class. When it is built from a parsed value, it keeps that
 * value and returns it unchanged until the holder is modified. After a change, or when built from
 * content, it encodes through createTagged, which produces a DERApplicationSpecific.
 */
package de.obvara.asn1.model;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ApplicationSpecific;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERApplicationSpecific;

/**
 * Holds a value tagged in the APPLICATION class (as used by card verifiable
 * certificates and other card structures).
 */
public class ASN1ApplicationSpecificHolder extends ASN1TaggedHolder {

	/**
	 * The parsed source; it stays null when the holder is built from content.
	 */
	private ASN1ApplicationSpecific original;

	public ASN1ApplicationSpecificHolder(ASN1ApplicationSpecific source) {
		super(source.getTaggedObject(), BERTags.APPLICATION);
		this.original = source;
	}

	public ASN1ApplicationSpecificHolder(boolean explicit, int tag, ASN1Encodable content) {
		super(explicit, BERTags.APPLICATION, tag, content);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// Returning the source as parsed keeps an unchanged value encoding exactly as it was read.
		if (original != null && !isModified()) {
			return original;
		}
		return super.toASN1Primitive();
	}

	@Override
	protected ASN1Primitive createTagged(boolean explicit, int tagNo, ASN1Primitive inner) {
		try {
			// The DERApplicationSpecific constructor declares IOException; it is rethrown
			// unchecked with the tag number in the message.
			return new DERApplicationSpecific(explicit, tagNo, inner);
		} catch (IOException e) {
			throw new IllegalStateException("cannot encode application tag " + tagNo, e);
		}
	}
}
