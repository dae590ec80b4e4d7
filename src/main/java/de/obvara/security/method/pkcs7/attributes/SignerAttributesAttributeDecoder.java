/*
 * Converts a CMS signer-attributes attribute into an ISignerAttributesAttribute that holds
 * attribute certificates and claimed X.509 attributes. decodeAttribute builds the ASN.1 view of
 * the attribute through its factory. It then passes the contained SignerAttribute to two private
 * converters, one for certified and one for claimed attributes, and wraps both resulting arrays.
 * getOID reports the object identifier this decoder stands for.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeSignerAttributes;
import de.obvara.asn1.cms.attr.SignerAttribute;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.impl.SignerAttributesAttribute;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a codec for a signer attributes attribute (an oid
 * 1.2.840.113549.1.9.16.2.18 containing the signer attribute component.
 */
public class SignerAttributesAttributeDecoder implements IAttributeDecoder {

	/**
	 * Returns null when the factory yields nothing or the attribute carries no SignerAttribute.
	 * Otherwise it returns a result whose two arrays may each be empty.
	 */
	@Override
	public ISignerAttributesAttribute decodeAttribute(Object attr)
			throws IOException {
		// The argument must be an Attribute; any other object fails here with a
		// ClassCastException.
		Attribute attribute = (Attribute) attr;
		AttributeSignerAttributes attributeSignerAttribute = (AttributeSignerAttributes) AttributeSignerAttributes.FACTORY
				.create(attribute);
		if (attributeSignerAttribute != null) {
			if (attributeSignerAttribute.getSignerAttribute() == null) {
				return null;
			}

			SignerAttribute signerAttribute = attributeSignerAttribute
					.getSignerAttribute();
			IX509AttributeCertificate[] certifiedAttributes = getAttributeCertificates(signerAttribute);
			IX509Attribute[] claimedAttributes = getClaimedAttributes(signerAttribute);
			return new SignerAttributesAttribute(certifiedAttributes,
					claimedAttributes);
		}
		return null;
	}

	private IX509AttributeCertificate[] getAttributeCertificates(
			SignerAttribute signerAttribute) throws IOException {
		List<IX509AttributeCertificate> result = new ArrayList<IX509AttributeCertificate>();
		// Every certified entry is converted. The first CertificateException aborts the whole
		// decode as an IOException that keeps the cause, so no partial array is ever returned.
		for (Iterator<AttributeCertificate> it = signerAttribute
				.getCertifiedAttributes().iterator(); it.hasNext();) {
			AttributeCertificate attributeCertificate = it.next();
			try {
				result.add(new X509V1AttributeCertificate(attributeCertificate));
			} catch (CertificateException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		return result.toArray(new IX509AttributeCertificate[result.size()]);
	}

	/**
	 * Flattens the claimed groups: every Attribute of every Attributes element lands in one array
	 * in iteration order, so two groups holding 2 and 3 entries give an array of 5.
	 */
	private IX509Attribute[] getClaimedAttributes(
			SignerAttribute signerAttribute) throws IOException {
		List<IX509Attribute> result = new ArrayList<IX509Attribute>();
		for (Iterator<Attributes> it = signerAttribute
				.getClaimedAttributes().iterator(); it.hasNext();) {
			Attribute[] attributes = it.next().getAll();
			for (Attribute attribute : attributes) {
				result.add(X509AttributeFactory.get().create(attribute));
			}
		}
		return result.toArray(new IX509Attribute[result.size()]);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.18";
	}
}
