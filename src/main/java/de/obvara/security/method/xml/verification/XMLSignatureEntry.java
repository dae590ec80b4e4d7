/*
 * Wraps one ds:Signature DOM element and answers the ISignatureEntry queries by reading that DOM
 * on each call. Certificates come from KeyInfo, algorithm names from substrings of the
 * SignatureMethod URI, and the time from xades:SigningTime. Signed and unsigned attribute maps are
 * filters over a QualifyingProperties built lazily and then cached. The constructor marks
 * SignedProperties Id attributes as DOM IDs so same-document references resolve during validation.
 * Values set through setAttribute live in a separate map that has no link to the XAdES properties.
 */
package de.obvara.security.method.xml.verification;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.xml.XmlSignatureEntryValidator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.attributes.AttributesFilter;
import de.obvara.security.method.xml.attributes.QualifyingProperties;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One XML signature (ds:Signature element) of an {@link XMLSignatureContainer};
 * XAdES qualifying properties are revealed as signed and unsigned attributes.
 */
public class XMLSignatureEntry implements ISignatureEntry, IAdapterSupport {

	public static final String NS_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#"; //$NON-NLS-1$

	public static final String NS_XADES = "http://uri.etsi.org/01903/v1.3.2#"; //$NON-NLS-1$

	private final AttributeMap attributes = new AttributeMap();

	private final XMLSignatureContainer container;

	private final Element signatureElement;

	/**
	 * Stays null while the signature has no QualifyingProperties; in that case every call searches
	 * the DOM again.
	 */
	private QualifyingProperties qualifyingProperties;

	public XMLSignatureEntry(XMLSignatureContainer container, Element signatureElement) {
		super();
		this.container = container;
		this.signatureElement = signatureElement;
		// Runs in the constructor so that IDs are registered before any validator resolves
		// references.
		registerIdAttributes();
	}

	/**
	 * The validator of the signature value and references.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> type) {
		// A new validator is returned on each call; every other adapter type yields null.
		return type == ISignatureEntryValidator.class ? (T) new XmlSignatureEntryValidator() : null;
	}

	/**
	 * @return <code>true</code> if the signature references a ds:Manifest.
	 */
	public boolean containsManifests() {
		// Searches all descendants, so a Manifest nested inside a ds:Object counts too.
		return signatureElement.getElementsByTagNameNS(NS_XMLDSIG, "Manifest").getLength() > 0; //$NON-NLS-1$
	}

	/**
	 * getElementsByTagNameNS searches the whole subtree, so the match may be any descendant and
	 * not only a direct child; the first match is taken in document order.
	 */
	protected Element firstElement(Element parent, String ns, String localName) {
		if (parent == null) {
			return null;
		}
		NodeList nodes = parent.getElementsByTagNameNS(ns, localName);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		// The first KeyInfo certificate is taken as the signer's, so it is dropped here. For
		// example, three certificates give two. The list is freshly built, so removing from it
		// changes nothing else.
		List<IX509PublicKeyCertificate> certificates = getKeyInfoCertificates();
		if (!certificates.isEmpty()) {
			certificates.remove(0);
		}
		return certificates;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public XMLSignatureContainer getContainer() {
		return container;
	}

	@Override
	public String getContentType() {
		return "text/xml"; //$NON-NLS-1$
	}

	@Override
	public Date getCreationTime() {
		// Takes the claimed signing time, so this is null when SigningTime is absent or
		// unparsable.
		return getSigningTime();
	}

	/**
	 * @return The encoding scheme of the signature value ("PKCS1", "PSS") or
	 *         <code>null</code> for (EC)DSA.
	 */
	public String getEncodingScheme() {
		String uri = getSignatureMethod();
		if (uri == null) {
			return null;
		}
		// Checked before "rsa" because PSS URIs also contain "rsa"; a URI containing both "rsa"
		// and "MGF1" therefore yields PSS.
		if (uri.contains("MGF1") || uri.contains("rsa-pss")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "PSS"; //$NON-NLS-1$
		}
		if (uri.contains("rsa")) { //$NON-NLS-1$
			return "PKCS1"; //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		String uri = getSignatureMethod();
		if (uri == null) {
			return null;
		}
		// Checked first because an ECDSA URI such as one ending "#ecdsa-sha256" also contains
		// "dsa-". Any URI matching neither test, including an empty one, falls back to "RSA".
		if (uri.contains("ecdsa")) { //$NON-NLS-1$
			return "ECDSA"; //$NON-NLS-1$
		}
		if (uri.contains("dsa-") || uri.endsWith("#dsa-sha1")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "DSA"; //$NON-NLS-1$
		}
		return "RSA"; //$NON-NLS-1$
	}

	@Override
	public String getHashAlgorithmName() {
		String uri = getSignatureMethod();
		if (uri == null) {
			return null;
		}
		// The first listed name found in the URI wins and is returned upper-cased without a
		// hyphen; for example, a URI ending "rsa-sha256" gives "SHA256".
		String lower = uri.toLowerCase();
		for (String name : new String[] { "sha512", "sha384", "sha256", "sha224", "sha1", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"ripemd160", "md5" }) { //$NON-NLS-1$ //$NON-NLS-2$
			if (lower.contains(name)) {
				return name.toUpperCase();
			}
		}
		return null;
	}

	@Override
	public Object getImpl() {
		return signatureElement;
	}

	protected List<IX509PublicKeyCertificate> getKeyInfoCertificates()
			throws CertificateException {
		// Every X509Certificate under KeyInfo is decoded, in document order. The MIME decoder
		// accepts line-wrapped Base64. Decoded certificates that are not IX509PublicKeyCertificate
		// are left out.
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();
		Element keyInfo = firstElement(signatureElement, NS_XMLDSIG, "KeyInfo"); //$NON-NLS-1$
		if (keyInfo == null) {
			return result;
		}
		NodeList nodes = keyInfo.getElementsByTagNameNS(NS_XMLDSIG, "X509Certificate"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			byte[] der = Base64.getMimeDecoder().decode(nodes.item(i).getTextContent().trim());
			IX509Certificate certificate = CertificateTools.createCertificate(der);
			if (certificate instanceof IX509PublicKeyCertificate) {
				result.add((IX509PublicKeyCertificate) certificate);
			}
		}
		return result;
	}

	@Override
	public String getLocation() {
		return null;
	}

	protected QualifyingProperties getQualifyingProperties() {
		// Built once on first use and reused afterwards.
		if (qualifyingProperties == null) {
			Element element = firstElement(signatureElement, NS_XADES, "QualifyingProperties"); //$NON-NLS-1$
			if (element != null) {
				qualifyingProperties = new QualifyingProperties(element);
			}
		}
		return qualifyingProperties;
	}

	@Override
	public String getReason() {
		return null;
	}

	@Override
	public byte[] getSignatureBytes() {
		// The MIME decoder tolerates wrapped lines and surrounding whitespace; null is returned
		// when no SignatureValue exists.
		Element value = firstElement(signatureElement, NS_XMLDSIG, "SignatureValue"); //$NON-NLS-1$
		return value == null ? null
				: Base64.getMimeDecoder().decode(value.getTextContent().trim());
	}

	public Element getSignatureElement() {
		return signatureElement;
	}

	/**
	 * @return The algorithm URI of ds:SignatureMethod.
	 */
	public String getSignatureMethod() {
		Element method = firstElement(signatureElement, NS_XMLDSIG, "SignatureMethod"); //$NON-NLS-1$
		// A present element without an Algorithm attribute yields an empty string, not null, which
		// the name getters treat as an unmatched URI.
		return method == null ? null : method.getAttribute("Algorithm"); //$NON-NLS-1$
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		QualifyingProperties properties = getQualifyingProperties();
		// Without QualifyingProperties a shared empty map is returned; otherwise each call builds
		// a new filter view.
		return properties == null ? EmptyAttributeMap.INSTANCE
				: new AttributesFilter.SignedProperties(properties);
	}

	/**
	 * The references are digested separately; there is no single content digest.
	 */
	@Override
	public IDigest getSignedContentDigest() {
		return null;
	}

	@Override
	public ILocator getSignedDocument() throws IOException {
		if (container == null) {
			return null;
		}
		// The external data of a detached signature takes precedence over the container's own
		// document.
		ILocator external = container.getExternalSignedDataLocator();
		return external != null ? external : container.getLocator();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException {
		List<IX509PublicKeyCertificate> certificates = getKeyInfoCertificates();
		// The first KeyInfo certificate in document order counts as the signer; the result is null
		// when KeyInfo holds none.
		return certificates.isEmpty() ? null : certificates.get(0);
	}

	/**
	 * The claimed signing time of the XAdES SigningTime property.
	 */
	@Override
	public Date getSigningTime() {
		// Parse failures return null instead of throwing. A value without a zone is read in the
		// default time zone by toGregorianCalendar.
		Element time = firstElement(signatureElement, NS_XADES, "SigningTime"); //$NON-NLS-1$
		if (time == null) {
			return null;
		}
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(time.getTextContent().trim())
					.toGregorianCalendar().getTime();
		} catch (DatatypeConfigurationException | IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		QualifyingProperties properties = getQualifyingProperties();
		// Mirrors getSignedAttributes, but filters for the unsigned properties.
		return properties == null ? EmptyAttributeMap.INSTANCE
				: new AttributesFilter.UnsignedProperties(properties);
	}

	/**
	 * @return An XPath selecting the signature element in its document.
	 */
	public String getXPathToSignatureNode() {
		StringBuilder path = new StringBuilder();
		Node node = signatureElement;
		while (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			int index = 1;
			for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling
					.getPreviousSibling()) {
				if (sibling.getNodeType() == Node.ELEMENT_NODE
						&& sibling.getNodeName().equals(node.getNodeName())) {
					index++;
				}
			}
			path.insert(0, "/*[local-name()='" + node.getLocalName() + "'][" + index + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			node = node.getParentNode();
		}
		return path.toString();
	}

	/**
	 * A parsed document knows no ID attributes: the xades:SignedProperties/@Id the signature
	 * references ("#...") is marked as ID so that same-document references resolve.
	 */
	protected void registerIdAttributes() {
		if (signatureElement == null) {
			return;
		}
		NodeList nodes = signatureElement.getElementsByTagNameNS(NS_XADES, "SignedProperties"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// Only SignedProperties elements that carry a no-namespace Id attribute are marked;
			// others are left unchanged.
			if (element.hasAttributeNS(null, "Id")) { //$NON-NLS-1$
				element.setIdAttributeNS(null, "Id", true); //$NON-NLS-1$
			}
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		// Touches only the caller-set attribute map and never the XAdES properties.
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
