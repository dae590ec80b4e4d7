package de.obvara.security.signature.attribute;

import java.io.IOException;

/**
 * Decodes the raw form of an attribute (ASN.1, XML) to its typed
 * {@link IAttribute}.
 */
public interface IAttributeDecoder {

	/**
	 * Raw input may be ASN.1 or XML; decoding failures surface as IOException.
	 */
	public IAttribute decodeAttribute(Object rawAttribute) throws IOException;

	/**
	 * @return The OID (type) of the attributes this decoder handles.
	 */
	public String getOID();

}
