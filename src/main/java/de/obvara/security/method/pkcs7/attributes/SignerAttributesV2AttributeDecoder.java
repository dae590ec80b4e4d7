/*
 * Converts a signer-attributes V2 attribute into an ISignerAttributesV2Attribute carrying
 * attribute certificates and claimed X.509 attributes. decodeAttribute builds the ASN.1 view
 * through its factory and passes the SignerAttributeV2 to two private converters, whose arrays
 * form the result. Unlike the first signer-attributes form, both parts are optional here, so each
 * converter checks for presence first. The claimed part is also a single attribute set rather than
 * a list of sets.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeSignerAttributesV2;
import de.obvara.asn1.cms.attr.SignerAttributeV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignerAttributesV2Attribute;
import de.obvara.security.signature.attribute.impl.SignerAttributesV2Attribute;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a codec for a signer attributes V2 attribute (an oid
 * 0.4.0.19122.1.1 containing the signer attribute component.
 */
public class SignerAttributesV2AttributeDecoder implements IAttributeDecoder {

	/**
	 * Yields null if the factory produces nothing or no SignerAttributeV2 is present. A
	 * non-Attribute argument fails the cast with a ClassCastException.
	 */
	@Override
	public ISignerAttributesV2Attribute decodeAttribute(Object attr)
			throws IOException {
		Attribute attribute = (Attribute) attr;
		AttributeSignerAttributesV2 attributeSignerAttribute = (AttributeSignerAttributesV2) AttributeSignerAttributesV2.FACTORY
				.create(attribute);
		if (attributeSignerAttribute != null) {
			if (attributeSignerAttribute.getSignerAttribute() == null) {
				return null;
			}

			SignerAttributeV2 signerAttribute = attributeSignerAttribute
					.getSignerAttribute();
			IX509AttributeCertificate[] certifiedAttributes = getAttributeCertificates(signerAttribute);
			IX509Attribute[] claimedAttributes = getClaimedAttributes(signerAttribute);
			return new SignerAttributesV2Attribute(certifiedAttributes,
					claimedAttributes);
		}
		return null;
	}

	private IX509AttributeCertificate[] getAttributeCertificates(
			SignerAttributeV2 signerAttribute) throws IOException {
		List<IX509AttributeCertificate> result = new ArrayList<IX509AttributeCertificate>();
		// Absent certified attributes give an empty array rather than null. When they are present,
		// the first CertificateException aborts the decode as an IOException.
		if (signerAttribute.hasCertifiedAttributes()) {
			for (Iterator<AttributeCertificate> it = signerAttribute
					.getCertifiedAttributes().getAttributeCertificates()
					.iterator(); it.hasNext();) {
				AttributeCertificate attributeCertificate = it.next();
				try {
					result.add(new X509V1AttributeCertificate(
							attributeCertificate));
				} catch (CertificateException e) {
					throw new IOException(e.getLocalizedMessage(), e);
				}
			}
		}
		return result.toArray(new IX509AttributeCertificate[result.size()]);
	}

	private IX509Attribute[] getClaimedAttributes(
			SignerAttributeV2 signerAttribute) throws IOException {
		List<IX509Attribute> result = new ArrayList<IX509Attribute>();
		// Absent claimed attributes likewise give an empty array. Present ones are each converted
		// by the shared X509AttributeFactory in their stored order.
		if (signerAttribute.hasClaimedAttributes()) {
			Attribute[] attributes = signerAttribute.getClaimedAttributes()
					.getAll();
			for (Attribute attribute : attributes) {
				result.add(X509AttributeFactory.get().create(attribute));
			}
		}
		return result.toArray(new IX509Attribute[result.size()]);
	}

	/**
	 * Differs from the identifier of SignerAttributesAttributeDecoder; WellKnownAttributes
	 * registers both decoders.
	 */
	public String getOID() {
		return "0.4.0.19122.1.1";
	}
}
