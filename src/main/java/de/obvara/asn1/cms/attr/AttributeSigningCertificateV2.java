/*
 * Signing-certificate-v2 attribute that reuses the base attribute's list logic, with its own OID
 * and SigningCertificateV2 values.
 */
package de.obvara.asn1.cms.attr;

/**
 * The signing-certificate-v2 attribute (RFC 5035): each value a SigningCertificateV2.
 */
public class AttributeSigningCertificateV2 extends AttributeSigningCertificate {

	public static class Factory extends AttributeSigningCertificate.Factory<AttributeSigningCertificateV2> {

		public Factory() {
			super(OID);
		}
	}

	public static final String OID = "1.2.840.113549.1.9.16.2.47";

	public static final Factory FACTORY = new Factory();

	public AttributeSigningCertificateV2() {
		super();
	}

	public void addSigningCertificate(SigningCertificateV2 signingCertificate) {
		addAttrValue(signingCertificate);
	}

	@Override
	protected SigningCertificate.Factory<? extends SigningCertificate> getValueFactory() {
		// Makes the inherited getSigningCertificates wrap each value as a SigningCertificateV2.
		return SigningCertificateV2.FACTORY;
	}
}
