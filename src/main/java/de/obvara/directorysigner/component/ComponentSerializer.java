/*
 * Writes a CPComponent as XML: one component element containing an empty file element for each
 * entry. It uses the attribute names that ComponentDigesterObjectFactory reads, so its output can
 * be parsed back. Attribute maps are not written.
 */
package de.obvara.directorysigner.component;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ComponentSerializer extends XMLSerializer {

	/**
	 * @param context
	 */
	public ComponentSerializer(SerializationContext context) {
		super(context);
	}

	/**
	 * @param context
	 * @param indent
	 */
	public ComponentSerializer(SerializationContext context, boolean indent) {
		super(context, indent);
	}

	/**
	 * @see de.obvara.tools.serialize.xml.XMLSerializer#getDeserializerFactoryId()
	 */
	@Override
	public String getDeserializerFactoryId() {
		// No deserializer factory id is given; reading back is done through ComponentParser.
		return null;
	}

	/**
	 * @see de.obvara.tools.serialize.xml.XMLSerializer#serialize(java.lang.Object,
	 *      org.xml.sax.ContentHandler)
	 */
	public void serialize(Object object, ContentHandler handler) throws SAXException, IOException {
		// Any object that is not a CPComponent fails here with a ClassCastException.
		CPComponent component = (CPComponent) object;
		serializeComponent(component, handler);
	}

	protected void serializeComponent(CPComponent component, ContentHandler handler) throws SAXException, IOException {
		AttributesImpl attributes = new AttributesImpl();
		doStartElement(handler, "component", attributes);

		// File elements come out in list order, so a component that is parsed and written again
		// keeps its order.
		List files = component.getFiles();
		for (Iterator iterator = files.iterator(); iterator.hasNext();) {
			CPFile file = (CPFile) iterator.next();
			serializeFile(file, handler);
		}

		doEndElement(handler, "component");
	}

	protected void serializeFile(CPFile item, ContentHandler handler) throws SAXException, IOException {
		AttributesImpl attributes = new AttributesImpl();

		addAttribute(attributes, "name", item.getName());
		addAttribute(attributes, "algorithm", item.getHashAlgorithmName());
		addAttribute(attributes, "digest", item.getDigest());

		// The element is closed at once, so all of its data is in the attributes and it has no
		// child content.
		doStartElement(handler, "file", attributes);
		doEndElement(handler, "file");
	}

}
