package de.obvara.security.method.xml.verification;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorByReference;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLSignatureContainer extends AbstractSignatureContainer {

	/**
	 * Key under which a subject caches its containers, one per locator.
	 */
	private static final Attribute ATTR_SIGNATURECONTAINERS = new Attribute(
			"signatureContainers");

	private static DocumentBuilderFactory documentBuilderFactory;

	private final static ILogger Log = PACKAGE.Log;

	private static XMLSignatureFactory xmlSignatureFactory;

	/**
	 * Collects every ds:Signature element in document order, nested ones included.
	 */
	public static XMLSignatureContainer createXMLSignatureContainer(
			Document xmlDocument) {
		NodeList signatureNodes = xmlDocument.getElementsByTagNameNS(
				XMLSignature.XMLNS, "Signature");
		return new XMLSignatureContainer(xmlDocument, signatureNodes);
	}

	/**
	 * Create a :ref:`XMLSignatureContainer` from a stream of xml data.
	 * 
	 * @param locator
	 *            The :ref:`ILocator` containing the stream of xml data to parse
	 *            into a signature container.
	 * @throws IOException
	 * @return The newly created :ref:`XMLSignatureContainer`
	 */
	public static XMLSignatureContainer createXMLSignatureContainer(
			ILocator locator) throws IOException {
		Document xmlDocument = null;
		// The stream is closed once parsing finishes; the parsed DOM does not depend on it.
		try (InputStream instream = locator.getInputStream()) {
			DocumentBuilder documentBuilder = newDocumentBuilder();
			xmlDocument = documentBuilder.parse(instream);
		} catch (ParserConfigurationException | SAXException e) {
			// Parser setup and syntax errors are reported as IOException so callers handle one
			// failure type.
			throw new IOException(e.getLocalizedMessage(), e);
		}

		XMLSignatureContainer container = createXMLSignatureContainer(xmlDocument);
		// Keeping the source locator means getLocator returns it instead of serializing the DOM
		// again.
		container.setLocator(locator);
		return container;
	}

	/**
	 * Retrieve the :ref:`XMLSignatureContainer` if it exists from the
	 * attributes of subject and the provided locator as key. The locator is
	 * used as identifying attribute here since it normally points to the
	 * signature target the client wants to verify provided as
	 * :ref:`ILocatorSupport`. The subject is used as the repository to cache
	 * the information here. When the :ref:`XMLSignatureContainer` needs to be
	 * created from the locator and does not point to the subjects own locator,
	 * then the external reference will be recorded in the corresponding
	 * :ref:`XMLSignatureContainer`.
	 * 
	 * @param subject
	 * @param locator
	 * @return The :ref:`XMLSignatureContainer` if present in the attribute
	 *         map, otherwise a newly created one.
	 * @throws IOException
	 */
	public static XMLSignatureContainer getSignatureContainer(Object subject,
			ILocator locator) throws IOException {
		XMLSignatureContainer signatureContainer = null;
		Map<Object, Object> containerMap = null;
		// check if subject is attribute supported
		if (subject instanceof IAttributeSupport) {
			// check if map for signature containers exists
			containerMap = (Map<Object, Object>) ((IAttributeSupport) subject)
					.getAttribute(ATTR_SIGNATURECONTAINERS);
			// The first call for a subject creates and attaches an empty cache; later calls look
			// up by locator, so ILocator equality decides hits.
			if (containerMap == null) {
				containerMap = new HashMap<>();
				((IAttributeSupport) subject).setAttribute(
						ATTR_SIGNATURECONTAINERS, containerMap);
			} else {
				// check if requested signature container exists in map
				signatureContainer = (XMLSignatureContainer) containerMap
						.get(locator);
			}
		}
		// Also reached for subjects without attribute support, which get a fresh container every
		// call.
		if (signatureContainer == null) {
			// not cached yet - create the signature container and store it in
			// the subject's attributes
			signatureContainer = XMLSignatureContainer
					.createXMLSignatureContainer(locator);
			// check for external signature reference
			if ((subject instanceof ILocatorSupport)
					&& !locator.equals(((ILocatorSupport) subject).getLocator())) {
				// When the parsed locator is not the subject's own, the subject is taken as the
				// signed data referenced from outside the signature document.
				signatureContainer
						.setExternalSignedDataLocator(new LocatorByReference(
								((ILocatorSupport) subject)));
			}
			// Only cached when the subject supports attributes.
			if (containerMap != null) {
				containerMap.put(locator, signatureContainer);
			}
		}
		return signatureContainer;
	}

	/**
	 * Returns the singleton instance of :ref:`XMLSignatureFactory`.
	 * 
	 * @return The singleton instance of :ref:`XMLSignatureFactory`.
	 */
	public static XMLSignatureFactory getXmlSignatureFactory() {
		// Lazily created without synchronization; concurrent first calls may build more than one
		// factory, the last one kept.
		if (xmlSignatureFactory == null) {
			xmlSignatureFactory = XMLSignatureFactory.getInstance("DOM",
					new ISXMLDSigRI());

		}
		return xmlSignatureFactory;
	}

	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		if (documentBuilderFactory == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed so getElementsByTagNameNS finds signature elements.
			factory.setNamespaceAware(true);
			// do not resolve external entities or DTDs
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			// Turning off external entities and external DTD loading keeps parsing from fetching
			// resources outside the document.
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			// The configured factory is reused; each call still gets a new DocumentBuilder because
			// builders are not shared between threads.
			documentBuilderFactory = factory;
		}
		return documentBuilderFactory.newDocumentBuilder();
	}

	private String baseURI;

	private ILocator externalSignedDataLocator;

	private ILocator locator;

	private boolean detached = false;

	private final List<XMLSignatureEntry> signatureEntries;

	private final Document xmlDocument;

	/**
	 * Create a container for the <code>Signature</code> elements of an xml
	 * document.
	 * 
	 * @param xmlDocument
	 *            The :ref:`Document` as data provider for the
	 *            :ref:`XMLSignatureContainer`.
	 * @param signatureNodes
	 *            The <code>Signature</code> elements of the document.
	 */
	protected XMLSignatureContainer(Document xmlDocument,
			NodeList signatureNodes) {
		super(xmlDocument);
		this.xmlDocument = xmlDocument;
		// Entries are built once here and fixed for the life of the container.
		signatureEntries = createSignatureEntries(signatureNodes);
	}

	public boolean containsManifests() {
		List<XMLSignatureEntry> entries = getEntries();
		for (Iterator<XMLSignatureEntry> iterator = entries.iterator(); iterator
				.hasNext();) {
			XMLSignatureEntry xmlSignatureEntry = iterator.next();
			if (xmlSignatureEntry.containsManifests()) {
				return true;
			}
		}
		return false;
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	private List<XMLSignatureEntry> createSignatureEntries(
			NodeList signatureNodes) {
		List<XMLSignatureEntry> result = new ArrayList<>(
				signatureNodes.getLength());
		for (int i = 0; i < signatureNodes.getLength(); i++) {
			result.add(new XMLSignatureEntry(this, (Element) signatureNodes
					.item(i)));
		}
		return result;
	}

	/**
	 * Returns the base URI to be used in resolving relative URI references. If
	 * not set, the URI of this object's locator is returned.
	 * 
	 * @return The base URI to be used in resolving relative URI references.
	 */
	public String getBaseURI() {
		String realBaseUri = baseURI;
		// An explicit base URI takes precedence over the locator.
		if (baseURI != null) {
			return realBaseUri;
		}
		if (locator != null) {
			// The locator's full name is taken as a file path; for example "/tmp/a.xml" gives
			// "file:/tmp/a.xml".
			File file = new File(locator.getFullName());
			URI uri = file.toURI();
			if (uri != null) {
				realBaseUri = uri.toString();
			}
		}
		return realBaseUri;
	}

	public String getContentType() {
		return "text/xml";
	}

	public List<XMLSignatureEntry> getEntries() {
		// Returns a copy so callers cannot change the container's entry list.
		return new ArrayList<>(signatureEntries);
	}

	public XMLSignatureEntry getEntry(Node node) {
		List<XMLSignatureEntry> entries = getEntries();
		for (Iterator<XMLSignatureEntry> iterator = entries.iterator(); iterator
				.hasNext();) {
			XMLSignatureEntry xmlSignatureEntry = iterator.next();
			// Matches by node identity, so only the exact element from this document is found.
			if (node == xmlSignatureEntry.getSignatureElement()) {
				return xmlSignatureEntry;
			}
		}
		return null;
	}

	/**
	 * Return the externalSignedData.
	 * 
	 * @return The externalSignedData. Possibly <code>null</code>.
	 */
	public ILocator getExternalSignedDataLocator() {
		return externalSignedDataLocator;
	}

	public ILocator getLocator() {
		if (locator == null) {
			// Without a source locator, the current DOM is serialized once and cached, so later
			// DOM changes are not reflected.
			byte[] xmlBytes = getTransformedDocument();
			locator = new ByteArrayLocator(xmlBytes, getTypedName());
		}
		return locator;
	}

	private byte[] getTransformedDocument() {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(xmlDocument), new StreamResult(
					out));
			byte[] result = out.toByteArray();
			return result;
		} catch (TransformerException e) {
			Log.log(Level.SEVERE,
					"Error serializing xml document:"
							+ e.getLocalizedMessage(), e);
			// On failure the error message bytes are returned instead of document content, and the
			// error is logged.
			return e.getLocalizedMessage().getBytes();
		}
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getTypedName();
		}
		// Default name used when no locator is present, including for the serialized document.
		return "signature.xmldsig";
	}

	/**
	 * Return the detached.
	 * 
	 * @return The detached.
	 */
	public boolean isDetached() {
		return detached;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	/**
	 * Set the detached flag.
	 * 
	 * @param detached
	 */
	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/**
	 * Set the externalSignedDataLocator.
	 * 
	 * @param externalSignedDataLocator
	 *            The externalSignedDataLocator to set. Possibly <code>null</code>.
	 */
	public void setExternalSignedDataLocator(
			ILocator externalSignedDataLocator) {
		this.externalSignedDataLocator = externalSignedDataLocator;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
