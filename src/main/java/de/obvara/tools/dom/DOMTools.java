package de.obvara.tools.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.UUID;

import javax.xml.crypto.XMLCryptoContext;

/**
 * Static helpers for W3C DOM trees, mainly to build XML signature structures.
 */
public class DOMTools {

	/**
	 * Creates an element in namespace ns (prefix as the context maps it) and appends it to parent.
	 */
	public static Element createChild(XMLCryptoContext context, Node parent, String ns, String localName) {
		// A Document has no owner document, so it serves as its own.
		Document document = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
		Element child = createElement(context, document, ns, localName);
		parent.appendChild(child);
		return child;
	}

	/**
	 * An id unique within a document derived from baseId.
	 */
	public static String createDerivedId(String baseId, String suffix) {
		if (baseId == null || baseId.length() == 0) {
			// Without a base, a fresh random id is used instead.
			return createId(suffix);
		}
		return baseId + "-" + suffix; //$NON-NLS-1$
	}

	/**
	 * Creates an element in namespace ns with the prefix the context maps ns to.
	 */
	public static Element createElement(XMLCryptoContext context, Document document, String ns, String localName) {
		// A null or empty prefix gives an element in ns without a prefix, so ns becomes the
		// default namespace there.
		String prefix = context == null ? null : context.getNamespacePrefix(ns, null);
		if (prefix == null || prefix.length() == 0) {
			return document.createElementNS(ns, localName);
		}
		return document.createElementNS(ns, prefix + ":" + localName); //$NON-NLS-1$
	}

	/**
	 * A new unique id (a valid XML ID) starting with prefix.
	 */
	public static String createId(String prefix) {
		// A UUID may start with a digit, which an XML ID may not. The prefix, "id" when none is
		// given, keeps the result a valid ID.
		return (prefix == null || prefix.length() == 0 ? "id" : prefix) + "-" + UUID.randomUUID(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The first child element of node with the local name, null when there is none.
	 */
	public static Element getElement(Node node, String localName) {
		if (node == null) {
			return null;
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Elements created without namespace support have no local name, so their node
				// name is used instead. localName must not be null.
				String name = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
				if (localName.equals(name)) {
					return (Element) child;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the (unqualified) attribute name of an element in namespace ns and registers it as the
	 * element's ID attribute.
	 */
	public static void setIdAttributeNS(Element element, String ns, String name, String value) {
		element.setAttributeNS(null, name, value);
		// Registered as an ID, so Document.getElementById finds the element by this value.
		element.setIdAttributeNS(null, name, true);
	}

	private DOMTools() {
	}
}
