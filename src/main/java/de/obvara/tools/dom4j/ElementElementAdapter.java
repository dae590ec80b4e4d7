/*
 * Adapts a dom4j element to IElement, delegating most calls to dom4j's own element methods.
 * Attribute values, element texts and child texts pass through ElementTools.expand with the
 * evaluator held here, while attributeTemplate returns the stored string unchanged. Children and
 * the parent are wrapped by adapt with the same evaluator, and changes go directly to the dom4j
 * tree.
 */
package de.obvara.tools.dom4j;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import org.dom4j.Attribute;
import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link IElement} over a dom4j element. With an evaluator, attribute values and element
 * texts are expanded as templates.
 */
public class ElementElementAdapter implements IElement {

	private final Element element;

	private final IStringEvaluator evaluator;

	public ElementElementAdapter(Element element) {
		this(element, null);
	}

	public ElementElementAdapter(Element element, IStringEvaluator evaluator) {
		super();
		if (element == null) {
			throw new IllegalArgumentException("element must not be null"); //$NON-NLS-1$
		}
		this.element = element;
		this.evaluator = evaluator;
	}

	/**
	 * A null element gives null, which lets element and getParent pass dom4j's null results
	 * straight through.
	 */
	protected IElement adapt(Element child) {
		return child == null ? null : new ElementElementAdapter(child, evaluator);
	}

	@Override
	public String asXML() {
		return element.asXML();
	}

	@Override
	public Iterator<String> attributeNames() {
		List<String> names = new ArrayList<String>();
		for (Attribute attribute : element.attributes()) {
			names.add(attribute.getName());
		}
		return names.iterator();
	}

	@Override
	public String attributeTemplate(String name) {
		return element.attributeValue(name);
	}

	@Override
	public String attributeValue(String name) {
		return attributeValue(name, null);
	}

	@Override
	public String attributeValue(String name, String defaultValue) {
		// dom4j gives null for a missing attribute, so defaultValue is used only when the
		// attribute is absent, not when it is empty.
		String value = element.attributeValue(name);
		if (value == null) {
			return defaultValue;
		}
		return ElementTools.expand(value, evaluator);
	}

	@Override
	public IElement element(String name) {
		// The first child element with that name is adapted; none gives null.
		return adapt(element.element(name));
	}

	@Override
	public Iterator<IElement> elementIterator() {
		List<IElement> result = new ArrayList<IElement>();
		// The children are copied into a fresh list, so the returned iterator is not affected by
		// later changes to the tree.
		for (Element child : element.elements()) {
			result.add(adapt(child));
		}
		return result.iterator();
	}

	@Override
	public Iterator<IElement> elementIterator(String name) {
		List<IElement> result = new ArrayList<IElement>();
		for (Element child : element.elements(name)) {
			result.add(adapt(child));
		}
		return result.iterator();
	}

	@Override
	public String elementText(String name) {
		Element child = element.element(name);
		// A missing child gives null rather than an empty string; only an existing child's text is
		// expanded.
		return child == null ? null : ElementTools.expand(child.getText(), evaluator);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when both adapters wrap the same dom4j element, agreeing with hashCode.
		return obj instanceof ElementElementAdapter && ((ElementElementAdapter) obj).element == element;
	}

	public Element getElement() {
		return element;
	}

	public IStringEvaluator getEvaluator() {
		return evaluator;
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public IElement getParent() {
		// The root element has no parent element, and adapt turns that null into null.
		return adapt(element.getParent());
	}

	@Override
	public String getText() {
		return ElementTools.expand(element.getText(), evaluator);
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}

	@Override
	public IElement newElement(String name) {
		return adapt(element.addElement(name));
	}

	@Override
	public boolean remove(IElement child) {
		if (child instanceof ElementElementAdapter) {
			// Only adapters of this dom4j class can be removed; the boolean comes from dom4j's
			// remove.
			return element.remove(((ElementElementAdapter) child).getElement());
		}
		return false;
	}

	@Override
	public void setAttributeValue(String name, String value) {
		Attribute attribute = element.attribute(name);
		// A null value removes an existing attribute and does nothing when it is missing;
		// otherwise addAttribute sets or replaces the value.
		if (value == null) {
			if (attribute != null) {
				element.remove(attribute);
			}
			return;
		}
		element.addAttribute(name, value);
	}

	@Override
	public void setCDATA(String text) {
		// clearContent drops every child node, elements included, so afterwards the element holds
		// only the CDATA section.
		element.clearContent();
		if (text != null) {
			element.addCDATA(text);
		}
	}

	@Override
	public void setName(String name) {
		element.setName(name);
	}

	@Override
	public void setText(String text) {
		// Null is stored as empty text.
		element.setText(text == null ? "" : text); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return asXML();
	}
}
