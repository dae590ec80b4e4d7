package de.obvara.asn1.cms;

import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.Attributes;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;

/**
 * SignedAttributes ::= SET SIZE (1..MAX) OF Attribute
 */
public class SignedAttributes extends Attributes {

	public static class Factory extends Attributes.Factory<SignedAttributes> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder(true);
		}
	}

	public static final Factory FACTORY = new Factory();

	public SignedAttributes() {
		super();
	}

	/**
	 * The encoding of the attributes as SET OF, the input of the signature
	 * (RFC 5652, 5.4).
	 */
	public byte[] derSetEncoded() throws IOException {
		ASN1Primitive p = toASN1Primitive();
		// The signature covers the SET OF encoding, not the [0] IMPLICIT form held in SignerInfo,
		// so a non-set primitive is converted first.
		if (!(p instanceof ASN1Set)) {
			p = ASN1Set.getInstance(p);
		}
		// Definite-length encoding keeps the elements in their held order. This order has to match
		// the signed bytes.
		return p.getEncoded(ASN1Encoding.DL);
	}

	/**
	 * The content type attribute or null.
	 */
	public AttributeContentType getContentType() {
		// Looks up the attribute by its OID and wraps it with the matching factory.
		return get(AttributeContentType.OID, AttributeContentType.FACTORY);
	}

	/**
	 * The message digest attribute or null.
	 */
	public AttributeMessageDigest getMessageDigestAttribut() {
		return get(AttributeMessageDigest.OID, AttributeMessageDigest.FACTORY);
	}
}
