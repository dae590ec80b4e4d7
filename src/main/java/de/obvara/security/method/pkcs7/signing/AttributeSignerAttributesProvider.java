/*
 * Builds a signed 'signerAttributes' attribute whose one SignerAttribute gets a
 * certified-attributes entry for each attribute certificate passed to the constructor.
 * getAttribute creates the outer attribute and its SignerAttribute, links them, and then walks the
 * collection. Each certificate is parsed again from its encoded form into an ASN.1
 * AttributeCertificate. The CMS, SignerInfo, digest and signer arguments are not used.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignerAttributes;
import de.obvara.asn1.cms.attr.SignerAttribute;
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
 * Provides a 'signerAttributes' entry for the signed attributes in a generated
 * CMS.
 *
 */
public class AttributeSignerAttributesProvider implements IAttributeProvider {
	/**
	 * The reference is stored without copying and iterated on every getAttribute call, so changes
	 * the caller makes to the collection show up in later attributes.
	 */
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public AttributeSignerAttributesProvider(
			Collection<IX509AttributeCertificate> attributeCertificates) {
		super();
		this.attributeCertificates = attributeCertificates;
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest, IPKCS7Signer signer)
			throws IOException {
		AttributeSignerAttributes attribute = (AttributeSignerAttributes) AttributeSignerAttributes.FACTORY
				.createNew();
		SignerAttribute signerAttribute = (SignerAttribute) SignerAttribute.FACTORY
				.createNew();
		// The SignerAttribute is linked first and filled afterwards; an empty collection leaves it
		// with no certified attributes.
		attribute.setSignerAttribute(signerAttribute);
		for (Iterator<IX509AttributeCertificate> iterator = getAttributeCertificates()
				.iterator(); iterator.hasNext();) {
			IX509AttributeCertificate certificate = iterator.next();
			// A null entry is skipped, so the remaining certificates are still added.
			if (certificate == null) {
				continue;
			}
			try {
				// The certificate's encoding is parsed through the AttributeCertificate factory,
				// which gives the ASN.1 model its own object to embed.
				AttributeCertificate certificate2 = (AttributeCertificate) ASN1BasedTools
						.create(AttributeCertificate.FACTORY,
								certificate.getEncoded());
				signerAttribute.addCertifiedAttributes(certificate2);
			} catch (CertificateEncodingException e) {
				// The encoding failure is wrapped as an IOException, the only checked exception
				// getAttribute declares, and the original is kept as its cause; no attribute is
				// returned.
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
		// true places this attribute among the signed attributes.
		return true;
	}
}
