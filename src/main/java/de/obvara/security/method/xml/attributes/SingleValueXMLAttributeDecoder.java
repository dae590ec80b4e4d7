package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.IAttribute;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The base for decoders of XML attributes (qualifying properties) that occur at
 * most once: the first matching element is decoded.
 */
public abstract class SingleValueXMLAttributeDecoder extends CommonXMLAttributeDecoder {

	protected SingleValueXMLAttributeDecoder() {
		super();
	}

	@Override
	protected IAttribute decodeAttribute(List<Element> nodes) throws IOException {
		// A null or empty list means the property is absent, so null is returned and nothing is
		// decoded.
		if (nodes == null || nodes.isEmpty()) {
			return null;
		}
		// Only the first element is decoded; any further matching elements are ignored.
		return decodeAttribute(nodes.get(0));
	}

	/**
	 * Decode the attribute element.
	 */
	protected abstract IAttribute decodeAttribute(Element node) throws IOException;

}
