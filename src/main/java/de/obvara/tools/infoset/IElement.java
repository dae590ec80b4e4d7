package de.obvara.tools.infoset;

import java.util.Iterator;

/**
 * A configuration element: a name, attributes, text and child elements (an XML element without
 * namespaces). Attribute values may hold templates ("${...}") that an element with an evaluator
 * expands on {@link #attributeValue(String, String)}; {@link #attributeTemplate(String)} returns
 * the text as written.
 */
public interface IElement {

	/**
	 * This element and its children as XML text.
	 */
	public String asXML();

	/**
	 * Names of the attributes present on this element.
	 */
	public Iterator<String> attributeNames();

	/**
	 * The attribute as written (not expanded), null when missing.
	 */
	public String attributeTemplate(String name);

	/**
	 * The expanded attribute value, with no default given.
	 */
	public String attributeValue(String name);

	/**
	 * The (expanded) attribute value, defaultValue when missing.
	 */
	public String attributeValue(String name, String defaultValue);

	/**
	 * The first child element called name, null when there is none.
	 */
	public IElement element(String name);

	/**
	 * All child elements, whatever their name.
	 */
	public Iterator<IElement> elementIterator();

	/**
	 * Only the child elements called name.
	 */
	public Iterator<IElement> elementIterator(String name);

	/**
	 * The text of the first child element called name, null when there is none.
	 */
	public String elementText(String name);

	public String getName();

	/**
	 * The element this one is a child of.
	 */
	public IElement getParent();

	public String getText();

	/**
	 * Adds and returns a new child element.
	 */
	public IElement newElement(String name);

	/**
	 * Removes child from this element's children.
	 */
	public boolean remove(IElement child);

	/**
	 * Sets the attribute; null removes it.
	 */
	public void setAttributeValue(String name, String value);

	public void setName(String name);

	public void setText(String text);

	/**
	 * Replaces the content by a CDATA section holding text.
	 */
	public void setCDATA(String text);
}
