/*
 * Wraps a SEQUENCE OF certificates: add appends children, and getAll reads them back through the
 * Certificate factory.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.Certificate;

import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * CertificateValues ::= SEQUENCE OF Certificate
 */
public class CertificateValues extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateValues> {
	}

	public static final Factory FACTORY = new Factory();

	public CertificateValues() {
		super();
	}

	/**
	 * Append a certificate.
	 */
	public void add(ASN1Encodable certificate) {
		// Any encodable is appended as given; getAll later wraps each child with the certificate
		// factory.
		getValueHolder().addChild(certificate);
	}

	public List<Certificate> getAll() {
		return createList(Certificate.FACTORY);
	}
}
