/*
 * Views a SEQUENCE of optional members, explicitly tagged [0] for claimed and [1] for certified
 * attributes. The readers use getTaggedMember, which stores the created view back into the tag so
 * edits to it change this value. The presence checks only look for the tag and create nothing.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.Attributes;

/**
 * SignerAttributeV2 ::= SEQUENCE { claimedAttributes [0] ClaimedAttributes
 * OPTIONAL, certifiedAttributesV2 [1] CertifiedAttributesV2 OPTIONAL,
 * signedAssertions [2] SignedAssertions OPTIONAL } (explicit tags)
 */
public class SignerAttributeV2 extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerAttributeV2> {
	}

	public static final Factory FACTORY = new Factory();

	public SignerAttributeV2() {
		super();
	}

	/**
	 * The certified attributes or null.
	 */
	public CertifiedAttributesV2 getCertifiedAttributes() {
		// Returns null when no [1] child exists.
		return getTaggedMember(0, 1, true, null, CertifiedAttributesV2.FACTORY);
	}

	/**
	 * The claimed attributes or null.
	 */
	public Attributes getClaimedAttributes() {
		return getTaggedMember(0, 0, true, null, Attributes.FACTORY);
	}

	public boolean hasCertifiedAttributes() {
		// Looks up the tag only and creates no view.
		return getValueHolder().getNextTagged(0, 1) != null;
	}

	public boolean hasClaimedAttributes() {
		return getValueHolder().getNextTagged(0, 0) != null;
	}

	public void setCertifiedAttributes(CertifiedAttributesV2 certifiedAttributes) {
		// Inserts at index 1 when a [0] member exists and at 0 otherwise, keeping [0] before [1];
		// a null value removes [1].
		setTaggedMember(0, 1, true, certifiedAttributes,
				getValueHolder().getNextTagged(0, 0) != null ? 1 : 0);
	}
}
