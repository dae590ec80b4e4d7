/*
 * Adapts a W3C DOM element to the IElement interface, so a DOM tree can be read and edited through
 * the same calls as other element models. Attribute values, element texts and child texts pass the
 * raw DOM string through ElementTools.expand with the evaluator given at construction.
 * attributeTemplate returns the raw string instead. Each child or parent handed out is wrapped by
 * adapt with the same evaluator, and writes go straight to the wrapped node, so every adapter over
 * that node sees each change.
 */
package de.obvara.tools.dom;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * An {@link IElement} over a W3C DOM element. With an evaluator, attribute values and element
 * texts are expanded as templates.
 */
public class ElementElementAdapter implements IElement {

	private final Element element;

	/**
	 * May be null; it is passed unchanged to ElementTools.expand and to every child adapter.
	 */
	private final IStringEvaluator evaluator;

	public ElementElementAdapter(Element element) {
		this(element, null);
	}

	public ElementElementAdapter(Element element, IStringEvaluator evaluator) {
		super();
		// Rejected here so every later method can use element without a null check.
		if (element == null) {
			throw new IllegalArgumentException("element must not be null"); //$NON-NLS-1$
		}
		this.element = element;
		this.evaluator = evaluator;
	}

	/**
	 * The single place where children and parents are wrapped, so the evaluator travels down and
	 * up the tree; being protected, a subclass can override it to hand out its own adapter type.
	 */
	protected IElement adapt(Element child) {
		return child == null ? null : new ElementElementAdapter(child, evaluator);
	}

	@Override
	public String asXML() {
		try {
			// A fresh identity transformer per call serializes this element with its subtree, and
			// leaving out the declaration makes the output start with the element's own tag.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			// Turned into an unchecked exception because asXML declares none, and toString depends
			// on it.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Iterator<String> attributeNames() {
		List<String> names = new ArrayList<String>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			// getName gives the qualified name, so a prefixed attribute is listed with its prefix,
			// e.g. "ds:Id".
			names.add(((Attr) attributes.item(i)).getName());
		}
		return names.iterator();
	}

	@Override
	public String attributeTemplate(String name) {
		// The hasAttribute check is needed because DOM getAttribute returns an empty string for a
		// missing attribute, which could not be told apart from an empty value.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	@Override
	public String attributeValue(String name) {
		return attributeValue(name, null);
	}

	@Override
	public String attributeValue(String name, String defaultValue) {
		// defaultValue is returned only when the attribute is absent; an empty attribute is
		// expanded like any other value.
		if (!element.hasAttribute(name)) {
			return defaultValue;
		}
		return ElementTools.expand(element.getAttribute(name), evaluator);
	}

	/**
	 * Collects the element children that match name, in document order, and a null name matches
	 * every element child. A child matches by local name, or by node name for nodes created
	 * without namespace support, or by its qualified name, so both "Reference" and "ds:Reference"
	 * find a ds:Reference child.
	 */
	protected List<Element> children(String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String childName = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
				if (name == null || name.equals(childName) || name.equals(child.getNodeName())) {
					result.add((Element) child);
				}
			}
		}
		return result;
	}

	@Override
	public IElement element(String name) {
		List<Element> children = children(name);
		// Only the first match is adapted; there is no match when the list is empty, which gives
		// null.
		return children.isEmpty() ? null : adapt(children.get(0));
	}

	@Override
	public Iterator<IElement> elementIterator() {
		return elementIterator(null);
	}

	@Override
	public Iterator<IElement> elementIterator(String name) {
		List<IElement> result = new ArrayList<IElement>();
		for (Element child : children(name)) {
			result.add(adapt(child));
		}
		return result.iterator();
	}

	@Override
	public String elementText(String name) {
		List<Element> children = children(name);
		// getTextContent joins the text of the whole subtree, so the texts of nested elements are
		// included before expansion.
		return children.isEmpty() ? null : ElementTools.expand(children.get(0).getTextContent(), evaluator);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when both adapters wrap the very same node, which agrees with hashCode
		// delegating to that node.
		return obj instanceof ElementElementAdapter && ((ElementElementAdapter) obj).element == element;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String getName() {
		return element.getLocalName() == null ? element.getNodeName() : element.getLocalName();
	}

	@Override
	public IElement getParent() {
		// The root's parent is the Document node, which is not an Element, so the root reports no
		// parent.
		Node parent = element.getParentNode();
		return parent instanceof Element ? adapt((Element) parent) : null;
	}

	@Override
	public String getText() {
		return ElementTools.expand(element.getTextContent(), evaluator);
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}

	@Override
	public IElement newElement(String name) {
		Document document = element.getOwnerDocument();
		// The child takes this element's namespace, and name is used as given, prefix included.
		Element child = element.getNamespaceURI() == null ? document.createElement(name)
				: document.createElementNS(element.getNamespaceURI(), name);
		element.appendChild(child);
		return adapt(child);
	}

	@Override
	public boolean remove(IElement child) {
		// Only a direct child wrapped by this adapter class can be removed; other IElement
		// implementations and deeper descendants give false.
		if (child instanceof ElementElementAdapter && ((ElementElementAdapter) child).element.getParentNode() == element) {
			element.removeChild(((ElementElementAdapter) child).element);
			return true;
		}
		return false;
	}

	@Override
	public void setAttributeValue(String name, String value) {
		if (value == null) {
			// A null value removes the attribute instead of storing an empty one.
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	@Override
	public void setCDATA(String text) {
		// setTextContent(null) removes every existing child before the CDATA section is appended,
		// so the element ends up holding only that section, or nothing for null text.
		element.setTextContent(null);
		if (text != null) {
			element.appendChild(element.getOwnerDocument().createCDATASection(text));
		}
	}

	@Override
	public void setName(String name) {
		// The namespace is kept and only the qualified name changes.
		element.getOwnerDocument().renameNode(element, element.getNamespaceURI(), name);
	}

	@Override
	public void setText(String text) {
		element.setTextContent(text);
	}

	@Override
	public String toString() {
		return asXML();
	}
}
