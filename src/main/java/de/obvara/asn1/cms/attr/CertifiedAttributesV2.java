package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.AttributeCertificate;

import java.util.ArrayList;
import java.util.List;

/**
 * CertifiedAttributesV2 ::= SEQUENCE OF CHOICE { attributeCertificate
 * AttributeCertificate, otherAttributeCertificate OtherAttributeCertificate }
 * <p>
 * An OtherAttributeCertificate starts with its type OID; only the attribute
 * certificates are read.
 * </p>
 */
public class CertifiedAttributesV2 extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertifiedAttributesV2> {
	}

	public static final Factory FACTORY = new Factory();

	public CertifiedAttributesV2() {
		super();
	}

	/**
	 * Appends to the end of the SEQUENCE OF, so the order of adds is kept.
	 */
	public void addAttributeCertificate(AttributeCertificate certificate) {
		getValueHolder().addChild(certificate);
	}

	public List<AttributeCertificate> getAttributeCertificates() {
		List<AttributeCertificate> result = new ArrayList<AttributeCertificate>();
		for (ASN1ValueHolder child : getValueHolder()) {
			ASN1ValueHolder first = child.getChild(0);
			// A child whose first element is a SEQUENCE is taken as an AttributeCertificate; an
			// OtherAttributeCertificate begins with its OID and is left out of the list.
			if (first != null && first.isSequence()) {
				result.add(AttributeCertificate.FACTORY.create(child));
			}
		}
		return result;
	}
}
