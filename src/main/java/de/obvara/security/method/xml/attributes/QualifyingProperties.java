/*
 * Reads attributes out of a XAdES QualifyingProperties element by translating between attribute
 * types and slash-separated node paths through WellKnownAttributes. get maps a type to its path,
 * collects the matching elements and hands them to the type's registered decoder. getOIDs walks
 * the four property containers and maps each child element's path back to a type. Every search is
 * relative to the element given at construction and limited to the XAdES namespace.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An {@link IAttributeMap} representing all data contained in the
 * QualifyingProperties node of a XAdES signature.
 * 
 */
public class QualifyingProperties implements IAttributeMap {

	/**
	 * Root of every lookup. It is held by reference, so later changes to that DOM show up in
	 * results.
	 */
	private final Element qualifyingProperties;

	public static final String SIGNED_DATA_OBJECT_PROPERTIES = "SignedDataObjectProperties";

	public static final String UNSIGNED_DATA_OBJECT_PROPERTIES = "UnsignedDataObjectProperties";

	public static final String UNSIGNED_PROPERTIES = "UnsignedProperties";

	/**
	 * Separator for node paths such as
	 * UnsignedProperties/UnsignedSignatureProperties/CertificateValues.
	 */
	public static final String PATH_SEPARATOR = "/";

	public static final String SIGNED_PROPERTIES = "SignedProperties";

	public static final String SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties";

	public static final String UNSIGNED_SIGNATURE_PROPERTIES = "UnsignedSignatureProperties";

	public QualifyingProperties(Element qualifyingProperties) {
		super();
		this.qualifyingProperties = qualifyingProperties;
	}

	public boolean contains(String type) {
		// True when at least one element exists at the type's node path; nothing is decoded.
		return !lookupQualifyingPropertyElements(mapTypeToNodePath(type))
				.isEmpty();
	}

	protected IAttribute decodeAttribute(String type, List<Element> nodes)
			throws IOException {
		// Returns null when no decoder is registered for the type, so an element that exists can
		// still yield no attribute.
		IAttributeDecoder decoder = WellKnownAttributes.get().lookupDecoder(
				type);
		if (decoder != null) {
			return decoder.decodeAttribute(nodes);
		}
		return null;
	}

	@Override
	public IAttribute get(String type) throws IOException {
		// All matching elements go to the decoder together, so repeated elements such as several
		// CommitmentTypeIndication entries become one attribute. An empty match returns null
		// without looking up a decoder.
		List<Element> nodes = lookupQualifyingPropertyElements(mapTypeToNodePath(type));
		if (nodes.isEmpty()) {
			return null;
		}
		return decodeAttribute(type, nodes);
	}

	protected Element getElementByTagNameNS(Element node, String nsUri,
			String localName) {
		// Searches all descendants, not just direct children, and returns the first match in
		// document order, or null.
		NodeList nodeList = node.getElementsByTagNameNS(nsUri, localName);
		if (nodeList.getLength() == 0) {
			return null;
		}
		return (Element) nodeList.item(0);
	}

	public Set<String> getOIDs() {
		Set<String> types = new HashSet<String>();
		// A HashSet, so a type found in both branches appears once.
		types.addAll(getSignedTypes());
		types.addAll(getUnsignedTypes());
		return types;
	}

	/**
	 * Only the direct children of SignedSignatureProperties and SignedDataObjectProperties are
	 * scanned. Each container is the first one found below the first SignedProperties, and a
	 * missing container is skipped.
	 */
	protected Set<String> getSignedTypes() {
		Set<String> types = new HashSet<String>();
		Element properties = getElementByTagNameNS(qualifyingProperties,
				"http://uri.etsi.org/01903/v1.3.2#", SIGNED_PROPERTIES);
		if (properties != null) {
			Element qpChild = getElementByTagNameNS(properties,
					"http://uri.etsi.org/01903/v1.3.2#",
					SIGNED_SIGNATURE_PROPERTIES);
			if (qpChild != null) {
				scanPropertyNodeList(qpChild.getChildNodes(), join(
						SIGNED_PROPERTIES, SIGNED_SIGNATURE_PROPERTIES), types);
			}
			qpChild = getElementByTagNameNS(properties,
					"http://uri.etsi.org/01903/v1.3.2#",
					SIGNED_DATA_OBJECT_PROPERTIES);
			if (qpChild != null) {
				scanPropertyNodeList(qpChild.getChildNodes(), join(
						SIGNED_PROPERTIES, SIGNED_DATA_OBJECT_PROPERTIES),
						types);
			}
		}
		return types;
	}

	protected Set<String> getUnsignedTypes() {
		Set<String> types = new HashSet<String>();
		Element properties = getElementByTagNameNS(qualifyingProperties,
				"http://uri.etsi.org/01903/v1.3.2#", UNSIGNED_PROPERTIES);
		if (properties != null) {
			Element qpChild = getElementByTagNameNS(properties,
					"http://uri.etsi.org/01903/v1.3.2#",
					UNSIGNED_SIGNATURE_PROPERTIES);
			if (qpChild != null) {
				scanPropertyNodeList(qpChild.getChildNodes(), join(
						UNSIGNED_PROPERTIES, UNSIGNED_SIGNATURE_PROPERTIES),
						types);
			}
			qpChild = getElementByTagNameNS(properties,
					"http://uri.etsi.org/01903/v1.3.2#",
					UNSIGNED_DATA_OBJECT_PROPERTIES);
			if (qpChild != null) {
				scanPropertyNodeList(qpChild.getChildNodes(), join(
						UNSIGNED_PROPERTIES, UNSIGNED_DATA_OBJECT_PROPERTIES),
						types);
			}
		}
		return types;
	}

	private String join(String path1, String path2) {
		return path1 + PATH_SEPARATOR + path2;
	}

	private Element lookupElement(String nodePaths) {

		Element node = qualifyingProperties;
		String[] elements = nodePaths.split(PATH_SEPARATOR);

		for (String element : elements) {
			NodeList nodeList = node.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#", element);
			if (nodeList.getLength() <= 0) {
				node = null;
				break;
			}
			node = (Element) nodeList.item(0);
		}
		return node;
	}

	protected List<Element> lookupQualifyingPropertyElements(String nodePaths) {
		Element startNode = qualifyingProperties;
		String[] elements = nodePaths.split(PATH_SEPARATOR);

		// Every segment but the last is resolved with DOMTools.getElement, and a missing one
		// yields an empty list. The last segment collects all XAdES-namespace descendants of that
		// name. For UnsignedProperties/UnsignedSignatureProperties/CertificateValues, the walk
		// reaches UnsignedSignatureProperties and returns every CertificateValues element below
		// it.
		for (int i = 0; i < elements.length - 1; i++) {
			startNode = DOMTools.getElement(startNode, elements[i]);
			if (startNode == null) {
				return Collections.emptyList();
			}
		}
		List<Element> nodes = new ArrayList<Element>();
		NodeList nodeList = startNode.getElementsByTagNameNS(
				"http://uri.etsi.org/01903/v1.3.2#",
				elements[elements.length - 1]);
		for (int i = 0; i < nodeList.getLength(); i++) {
			nodes.add((Element) nodeList.item(i));
		}
		return nodes;
	}

	private String mapNodePathToType(String nodePath) {
		return WellKnownAttributes.get().mapNodePath2OID(nodePath);
	}

	public String mapTypeToNodePath(String type) {
		return WellKnownAttributes.get().mapOID2NodePath(type);
	}

	private void scanPropertyNodeList(NodeList qpChild, String parentElement,
			Set<String> types) {
		for (int i = 0; i < qpChild.getLength(); i++) {
			String name = qpChild.item(i).getLocalName();
			// Builds the child's full path, for example
			// UnsignedProperties/UnsignedSignatureProperties plus CertificateValues, and records
			// the type WellKnownAttributes maps it to.
			types.add(mapNodePathToType(join(parentElement, name)));
		}
	}

}
