/*
 * Builds a signed 'signerAttributesV2' attribute from the attribute certificates passed to the
 * constructor. getAttribute creates the outer attribute and its SignerAttributeV2. When the
 * collection has entries, it adds a CertifiedAttributesV2 container and fills it with each
 * certificate, parsed again from its encoding. Unlike the v1 provider, the certificates go into
 * this extra container rather than straight into the signer attribute. The CMS, SignerInfo, digest
 * and signer arguments are not used.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignerAttributesV2;
import de.obvara.asn1.cms.attr.CertifiedAttributesV2;
import de.obvara.asn1.cms.attr.SignerAttributeV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Provides a modern 'signerAttributesV2' entry for the signed attributes in a
 * generated CMS.
 *
 */
public class AttributeSignerAttributesV2Provider implements IAttributeProvider {
	/**
	 * The collection is stored by reference, not copied, so its contents are read anew on each
	 * getAttribute call.
	 */
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public AttributeSignerAttributesV2Provider(
			Collection<IX509AttributeCertificate> attributeCertificates) {
		super();
		this.attributeCertificates = attributeCertificates;
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest, IPKCS7Signer signer)
			throws IOException {
		AttributeSignerAttributesV2 attributeValue = (AttributeSignerAttributesV2) AttributeSignerAttributesV2.FACTORY
				.createNew();
		SignerAttributeV2 signerAttribute = (SignerAttributeV2) SignerAttributeV2.FACTORY
				.createNew();
		attributeValue.setSignerAttribute(signerAttribute);
		// An empty collection leaves the signer attribute with no certified-attributes element. A
		// collection that holds only nulls still gets one, and it stays empty.
		if (!getAttributeCertificates().isEmpty()) {
			CertifiedAttributesV2 certifiedAttributes = (CertifiedAttributesV2) CertifiedAttributesV2.FACTORY
					.createNew();
			signerAttribute.setCertifiedAttributes(certifiedAttributes);
			for (Iterator<IX509AttributeCertificate> iterator = getAttributeCertificates()
					.iterator(); iterator.hasNext();) {
				IX509AttributeCertificate certificate = iterator.next();
				// Null entries are skipped, not reported.
				if (certificate == null) {
					continue;
				}
				try {
					// Each certificate is turned into an ASN.1 AttributeCertificate by parsing its
					// encoded bytes through the model factory.
					AttributeCertificate attributeCertificate = (AttributeCertificate) ASN1BasedTools
							.create(AttributeCertificate.FACTORY,
									certificate.getEncoded());
					certifiedAttributes
							.addAttributeCertificate(attributeCertificate);
				} catch (CertificateEncodingException e) {
					// A CertificateEncodingException is rethrown as an IOException with the
					// original as its cause, because the interface method only declares
					// IOException.
					IOException ioe = new IOException();
					ioe.initCause(e);
					throw ioe;
				}
			}
		}
		return attributeValue;
	}

	public Collection<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public boolean isToBeSigned() {
		// true places this attribute in the signed set.
		return true;
	}
}
