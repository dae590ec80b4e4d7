package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;

import java.util.List;

/**
 * The attributeCertificate attribute (X.509): each value an AttributeCertificate.
 */
public class AttributeAttributeCertificates extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeAttributeCertificates> {

		public Factory() {
			// The factory is bound to OID, the attribute type of this class.
			super(OID);
		}
	}

	public static final String OID = "2.5.4.58";

	public static final Factory FACTORY = new Factory();

	public AttributeAttributeCertificates() {
		super();
	}

	public void addAttributeCertificate(AttributeCertificate certificate) {
		// Each call appends one value, so one attribute can carry several certificates.
		addAttrValue(certificate);
	}

	public List<AttributeCertificate> getAttributeCertificates() {
		// Every value of the attribute is wrapped as an AttributeCertificate, in the order held.
		return getAttrValues(AttributeCertificate.FACTORY);
	}
}
