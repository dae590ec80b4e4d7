package de.obvara.asn1.x509.crl;

import de.obvara.asn1.model.ASN1Based;

/**
 * CertificateList ::= SEQUENCE { tbsCertList TBSCertList, signatureAlgorithm
 * AlgorithmIdentifier, signatureValue BIT STRING }
 */
public class CertificateList extends ASN1Based {

	/**
	 * This class exposes no accessors for tbsCertList, the algorithm or the signature.
	 */
	public static class Factory extends ASN1Based.Factory<CertificateList> {
	}

	public static final Factory FACTORY = new Factory();

	public CertificateList() {
		super();
	}
}
