package de.obvara.security.signature.attribute;

import java.io.IOException;

import java.util.Set;

/**
 * The attributes of a signature by their OID (type).
 */
public interface IAttributeMap {

	/**
	 * Declares no IOException, unlike get, so it suits presence tests before decoding.
	 */
	public boolean contains(String oid);

	/**
	 * @return The decoded attribute or <code>null</code>.
	 */
	public IAttribute get(String oid) throws IOException;

	public Set<String> getOIDs();

}
