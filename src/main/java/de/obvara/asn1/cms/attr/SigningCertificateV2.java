package de.obvara.asn1.cms.attr;

/**
 * SigningCertificateV2 ::= SEQUENCE { certs SEQUENCE OF ESSCertIDv2, policies
 * SEQUENCE OF PolicyInformation OPTIONAL }
 */
public class SigningCertificateV2 extends SigningCertificate {

	public static class Factory extends SigningCertificate.Factory<SigningCertificateV2> {
	}

	public static final Factory FACTORY = new Factory();

	public SigningCertificateV2() {
		super();
	}

	/**
	 * An overload taking ESSCertIDv2 for type checking at the call site; storage is shared with
	 * the base class.
	 */
	public void addCert(ESSCertIDv2 cert) {
		super.addCert(cert);
	}

	@Override
	protected ESSCertID.Factory<? extends ESSCertID> getCertFactory() {
		return ESSCertIDv2.FACTORY;
	}
}
