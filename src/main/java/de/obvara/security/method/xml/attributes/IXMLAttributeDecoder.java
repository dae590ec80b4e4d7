package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.IAttributeDecoder;

/**
 * An IAttributeDecoder for XML DOM nodes
 * 
 */
public interface IXMLAttributeDecoder extends IAttributeDecoder {
	/**
	 * The node path de-referencing the node containing the encoded attribute
	 * data, relative to the QualifyingProperties node. Expected format is
	 * "UnsignedProperties/UnsignedSignatureProperties/...".
	 * 
	 * The node path is a special convention needed to support parsing of more
	 * or less unordered XAdES QualifyingProperty structures.
	 * 
	 * @return The node path denoting the node containing the attribute's
	 *         encoding
	 */
	public String getNodePath();
}
