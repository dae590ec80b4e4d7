/*
 * Turns a raw attribute-certificates attribute into a domain object. The raw Attribute is parsed
 * by the ASN.1 factory, and each AttributeCertificate it contains is wrapped as an
 * X509V1AttributeCertificate. The resulting array is placed in an AttributeCertificatesAttribute.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeAttributeCertificates;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.signature.attribute.IAttributeCertificatesAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.impl.AttributeCertificatesAttribute;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeCertificatesAttributeDecoder implements IAttributeDecoder {

	/**
	 * Expects an Attribute instance; any other type fails with a ClassCastException. Unlike the
	 * certificate-values decoder, an attribute that holds no certificates still yields an
	 * attribute with an empty array rather than null.
	 */
	public IAttributeCertificatesAttribute decodeAttribute(Object o)
			throws IOException {
		Attribute attr = (Attribute) o;
		AttributeAttributeCertificates aac = (AttributeAttributeCertificates) AttributeAttributeCertificates.FACTORY
				.create(attr);
		IX509AttributeCertificate[] certs = getAttributeCertificates(aac);
		return new AttributeCertificatesAttribute(certs);
	}

	private IX509AttributeCertificate[] getAttributeCertificates(
			AttributeAttributeCertificates aac) throws IOException {
		List<IX509AttributeCertificate> result = new ArrayList();
		List certs = aac.getAttributeCertificates();
		for (Iterator iter = certs.iterator(); iter.hasNext();) {
			AttributeCertificate cert = (AttributeCertificate) iter.next();
			try {
				IX509AttributeCertificate jceCert = new X509V1AttributeCertificate(
						cert);
				result.add(jceCert);
			} catch (CertificateException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}

		}
		return result
				.toArray(new IX509AttributeCertificate[result.size()]);
	}

	public String getOID() {
		return "2.5.4.58";
	}
}
