/*
 * Lets XML decoders receive the generic encoded value and hand it on as the list of matching
 * elements.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.IAttribute;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An abstract decoder for XML based attribute values.
 * 
 */
public abstract class CommonXMLAttributeDecoder implements IXMLAttributeDecoder {

	protected CommonXMLAttributeDecoder() {
		super();
	}

	@Override
	public IAttribute decodeAttribute(Object encoded) throws IOException {
		// The encoded value must be a List of Element, which is what QualifyingProperties.get
		// passes.
		return decodeAttribute((List<Element>) encoded);
	}

	protected abstract IAttribute decodeAttribute(List<Element> nodes)
			throws IOException;
}
