package de.obvara.security.signature.attribute;

/**
 * Decodes the raw form of an attribute (ASN.1, XML) to its typed
 * {@link IAttribute}.
 */
public interface IAttributeDecoder {

	public IAttribute decodeAttribute(Object rawAttribute);

	/**
	 * @return The OID (type) of the attributes this decoder handles.
	 */
	public String getOID();

}
