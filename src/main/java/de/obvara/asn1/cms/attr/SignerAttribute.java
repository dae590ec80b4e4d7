/*
 * Views a SEQUENCE OF CHOICE in which each entry is a tag [0] holding claimed attributes or a tag
 * [1] holding certified attributes. Both readers collect the matching entries through getContents,
 * which reads each tag as explicit and skips any tag without content. The adder appends a new [1]
 * entry, so entries keep the order in which they were added.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.asn1.x509.attr.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * SignerAttribute ::= SEQUENCE OF CHOICE { claimedAttributes [0]
 * ClaimedAttributes, certifiedAttributes [1] CertifiedAttributes }
 * <p>
 * ClaimedAttributes ::= SEQUENCE OF Attribute, CertifiedAttributes ::=
 * AttributeCertificate (read as SEQUENCE OF AttributeCertificate as well);
 * the tags are explicit.
 * </p>
 */
public class SignerAttribute extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerAttribute> {
	}

	public static final Factory FACTORY = new Factory();

	public SignerAttribute() {
		super();
	}

	/**
	 * Add an attribute certificate as certified attributes.
	 */
	public void addCertifiedAttributes(AttributeCertificate certificate) {
		// Appended after all existing entries, whether those are claimed or certified.
		getValueHolder().addChild(new ASN1TaggedHolder(true, 1, certificate));
	}

	public List<AttributeCertificate> getCertifiedAttributes() {
		List<AttributeCertificate> result = new ArrayList<AttributeCertificate>();
		// Each [1] entry may hold one certificate or a SEQUENCE OF certificates.
		for (ASN1ValueHolder content : getContents(1)) {
			ASN1ValueHolder first = content.getChild(0);
			// The content is taken as a SEQUENCE OF when its first child is a SEQUENCE that itself
			// begins with a SEQUENCE; any other shape is read as a single certificate.
			if (first != null && first.isSequence() && first.getChild(0) != null
					&& first.getChild(0).isSequence()) {
				// a SEQUENCE OF AttributeCertificate
				for (ASN1ValueHolder certificate : content) {
					// Each element of the SEQUENCE OF becomes its own entry in the result.
					result.add(AttributeCertificate.FACTORY.create(certificate));
				}
			} else {
				result.add(AttributeCertificate.FACTORY.create(content));
			}
		}
		return result;
	}

	public List<Attributes> getClaimedAttributes() {
		List<Attributes> result = new ArrayList<Attributes>();
		for (ASN1ValueHolder content : getContents(0)) {
			result.add(Attributes.FACTORY.create(content));
		}
		return result;
	}

	protected List<ASN1ValueHolder> getContents(int tag) {
		List<ASN1ValueHolder> result = new ArrayList<ASN1ValueHolder>();
		for (ASN1ValueHolder child : getValueHolder()) {
			if (child instanceof ASN1TaggedHolder && ((ASN1TaggedHolder) child).getTagNo() == tag) {
				ASN1TaggedHolder tagged = (ASN1TaggedHolder) child;
				// The tags are explicit, so forcing explicit reading makes getChild return the
				// inner value as encoded.
				tagged.setExplicit(true);
				ASN1ValueHolder content = tagged.getChild();
				// A tagged child with no content contributes nothing to the result.
				if (content != null) {
					result.add(content);
				}
			}
		}
		return result;
	}
}
