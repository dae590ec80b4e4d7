/*
 * Certificate-values attribute whose factory is built with its OID. It carries a single
 * CertificateValues value.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * The certificate-values attribute (RFC 5126): one value CertificateValues.
 */
public class AttributeCertificateValues extends Attribute {

	public static class Factory extends Attribute.Factory<AttributeCertificateValues> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.23";

	public static final Factory FACTORY = new Factory();

	public AttributeCertificateValues() {
		super();
	}

	/**
	 * The certificate values or null.
	 */
	public CertificateValues getCertificateValues() {
		// Only value 0 is read; any further values are ignored.
		return CertificateValues.FACTORY.create(getAttrValue(0));
	}
}
