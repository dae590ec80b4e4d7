/*
 * Turns a CertificateValues element into a certificate-values attribute by reading each
 * EncapsulatedX509Certificate below it as Base64 DER and parsing it into an X.509 certificate
 * object.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.impl.CertificateValuesAttribute;
import de.obvara.tools.encoding.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A decoder for the CertificateValues attribute.
 * 
 */
public class CertificateValuesAttributeDecoder extends
		SingleValueXMLAttributeDecoder {
	/**
	 * The path is relative to QualifyingProperties:
	 * UnsignedProperties/UnsignedSignatureProperties/CertificateValues.
	 */
	private static final String NODE_PATH = QualifyingProperties.UNSIGNED_PROPERTIES
			+ "/UnsignedSignatureProperties/CertificateValues";

	@Override
	public ICertificateValuesAttribute decodeAttribute(Element node)
			throws IOException {
		NodeList childNodes = node.getElementsByTagNameNS(
				"http://uri.etsi.org/01903/v1.3.2#",
				"EncapsulatedX509Certificate");

		List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>(
				childNodes.getLength());

		// Certificates keep document order. With no EncapsulatedX509Certificate elements the
		// attribute holds an empty array. A certificate that fails to parse aborts the whole
		// decode with an IOException carrying the cause.
		for (int i = 0; i < childNodes.getLength(); i++) {
			byte[] der = Base64.decode(childNodes.item(i).getTextContent());
			try {
				IX509PublicKeyCertificate certificate = X509CertificateFactory
						.get().createPublicKeyCertificate(
								new ByteArrayInputStream(der));
				certificates.add(certificate);
			} catch (CertificateException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		IX509PublicKeyCertificate[] certificatesArray = certificates
				.toArray(new IX509PublicKeyCertificate[certificates.size()]);
		return new CertificateValuesAttribute(certificatesArray);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		// The type identifier reported for this decoder, paired with NODE_PATH.
		return "1.2.840.113549.1.9.16.2.23";
	}

}
