/*
 * Writes XAdES structures into a DOM, either whole objects through one JAXB context built for the
 * XML DSig and the two ETSI schema packages, or single elements built by hand. The hand-built
 * pieces cover a certificate reference (a SHA-256 digest plus an optional issuer and serial
 * number), an EncapsulatedPKIData body, and an OID identifier. A shared instance is created when
 * the class loads. If the JAXB context cannot be built, the constructor does not fail; the error
 * is kept instead.
 */
package de.obvara.security.method.xades.marshalling;

import static de.obvara.security.method.xades.common.XAdES.XMLNS_132;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.marshalling.XMLDSigMarshaller;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.encoding.Base64;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XAdESMarshaller {

	private static final XAdESMarshaller ACTIVE = new XAdESMarshaller();

	public static XAdESMarshaller get() {
		return ACTIVE;
	}

	public static void main(String[] args) {
		ACTIVE.getClass();
	}

	private final JAXBContext jaxbContext;

	/**
	 * Holds the JAXB setup failure, if any, so that the class still loads and the failure surfaces
	 * on first use.
	 */
	private final MarshalException exception;

	public XAdESMarshaller() {
		JAXBContext jaxbContext = null;
		MarshalException exception = null;
		try {
			jaxbContext = JAXBContext
					.newInstance(org.w3._2000._09.xmldsig.ObjectFactory.class,
							org.etsi.uri._01903.v1_3.ObjectFactory.class,
							org.etsi.uri._01903.v1_4.ObjectFactory.class);
		} catch (JAXBException e) {
			exception = new MarshalException(e);
		}
		this.jaxbContext = jaxbContext;
		this.exception = exception;
	}

	/**
	 * Throws the same stored exception instance on every call when setup failed, so every marshal
	 * call fails the same way.
	 */
	protected JAXBContext getJaxbContext() throws MarshalException {
		if (exception != null) {
			throw exception;
		}
		return jaxbContext;
	}

	public void marshal(XMLCryptoContext context, Node node, Object object)
			throws MarshalException {
		try {
			Marshaller marshaller = getJaxbContext().createMarshaller();
			// A new marshaller is created on each call, configured for UTF-8 formatted output, and
			// writes the object as children of the given node.
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);
			marshaller.marshal(object, node);
		} catch (JAXBException e) {
			throw new MarshalException(e);
		}
	}

	/**
	 * Builds Cert containing CertDigest (SHA-256 over the encoded certificate) followed by
	 * IssuerSerial, both as children of Cert.
	 */
	public void marshalCert(XMLCryptoContext context, Node parent,
			IX509PublicKeyCertificate certificate) throws MarshalException {
		Element cert = DOMTools
				.createChild(context, parent, XMLNS_132, "Cert");
		try {
			IDigest digest = DigestTools.createDigester("SHA256").digest(
					certificate.getEncoded());
			Element certDigestElement = DOMTools.createChild(context, cert,
					XMLNS_132, "CertDigest");
			XMLDSigMarshaller.get().marshalDigestAlgAndValue(context,
					certDigestElement, digest);
		} catch (GeneralSecurityException e) {
			throw new MarshalException(e);
		}
		marshalIssuerSerial(context, cert, certificate);
	}

	/**
	 * Same digest as marshalCert, but Cert gets no IssuerSerial child.
	 */
	public void marshalCertV2(XMLCryptoContext context, Node parent,
			IX509PublicKeyCertificate certificate) throws MarshalException {
		Element cert = DOMTools
				.createChild(context, parent, XMLNS_132, "Cert");
		try {
			IDigest digest = DigestTools.createDigester("SHA256").digest(
					certificate.getEncoded());
			Element certDigestElement = DOMTools.createChild(context, cert,
					XMLNS_132, "CertDigest");
			XMLDSigMarshaller.get().marshalDigestAlgAndValue(context,
					certDigestElement, digest);
		} catch (GeneralSecurityException e) {
			throw new MarshalException(e);
		}
	}

	public void marshalEncapsulatedPKIDataType(XMLCryptoContext context,
			Element parent, IX509Certificate certificate)
			throws MarshalException {
		try {
			// The Encoding attribute takes the parent's own namespace, and the text is the Base64
			// form of the certificate's encoded bytes.
			parent.setAttributeNS(parent.getNamespaceURI(), "Encoding",
					"http://uri.etsi.org/01903/v1.2.2#DER");
			parent.setTextContent(new String(Base64.encode(certificate
					.getEncoded())));
		} catch (CertificateEncodingException e) {
			throw new MarshalException(e);
		}
	}

	public void marshalIssuerSerial(XMLCryptoContext context, Node parent,
			IX509PublicKeyCertificate certificate) throws MarshalException {
		// IssuerSerial is in the XAdES 1.3.2 namespace, while its two children use the XML DSig
		// namespace.
		Element issuerSerial = DOMTools.createChild(context, parent, XMLNS_132,
				"IssuerSerial");
		Element issuerName = DOMTools.createChild(context, issuerSerial,
				XMLSignature.XMLNS, "X509IssuerName");
		issuerName.setTextContent(String.valueOf(certificate
				.getIssuerX500Principal()));
		Element serial = DOMTools.createChild(context, issuerSerial,
				XMLSignature.XMLNS, "X509SerialNumber");
		serial.setTextContent(String.valueOf(certificate.getSerialNumber()));
	}

	public void marshalObjectIdentifierType(XMLCryptoContext context,
			Node parent, String objectId) throws DOMException {
		Element identifier = DOMTools.createChild(context, parent, XMLNS_132,
				"Identifier");
		identifier.setAttributeNS(identifier.getNamespaceURI(), "Qualifier",
				"OIDAsURN");
		// For an objectId of 1.2.3, the text becomes urn:oid:1.2.3, with the Qualifier set to
		// OIDAsURN.
		identifier.setTextContent("urn:oid:" + objectId);
	}
}
