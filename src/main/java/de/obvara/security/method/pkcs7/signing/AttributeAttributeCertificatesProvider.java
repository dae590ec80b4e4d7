/*
 * Supplies a signed attribute that embeds attribute certificates in a signature. getAttribute
 * parses each given certificate's encoding into the ASN.1 AttributeCertificate model and adds it
 * to a new attribute. The CMS, signer info, digest and signer arguments are not read. The
 * collection is kept by reference, so later changes to it show up in the next call.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeAttributeCertificates;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;

/**
 * Create an attribute based on a collection of attribute certificates that will
 * be added to the resulting signature.
 * 
 */
public class AttributeAttributeCertificatesProvider implements
		IAttributeProvider {

	private Collection<IX509AttributeCertificate> attributeCertificates;

	public AttributeAttributeCertificatesProvider(
			Collection<IX509AttributeCertificate> attributeCertificates) {
		super();
		this.attributeCertificates = attributeCertificates;
	}

	@Override
	public Attribute getAttribute(CMS insecurecms, SignerInfo signerInfo,
			IDigest contentDigest, IPKCS7Signer signer) throws IOException {
		AttributeAttributeCertificates attribute = AttributeAttributeCertificates.FACTORY
				.createNew();
		// Certificates are added in the collection's iteration order. Null elements are skipped,
		// so an empty or all-null collection gives an attribute with no certificates.
		for (IX509AttributeCertificate cert : getAttributeCertificates()) {
			if (cert == null) {
				// skip missing certificates
				continue;
			}
			try {
				AttributeCertificate certificate = ASN1BasedTools.create(
						AttributeCertificate.FACTORY, cert.getEncoded());
				attribute.addAttributeCertificate(certificate);
			} catch (CertificateEncodingException e) {
				// An encoding failure becomes the cause of an IOException to fit the interface's
				// throws clause, and the partly filled attribute is discarded.
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		}
		return attribute;
	}

	public Collection<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
