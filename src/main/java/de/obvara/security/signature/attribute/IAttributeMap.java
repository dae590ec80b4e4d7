package de.obvara.security.signature.attribute;

import java.util.Set;

/**
 * The attributes of a signature by their OID (type).
 */
public interface IAttributeMap {

	public boolean contains(String oid);

	/**
	 * @return The decoded attribute or <code>null</code>.
	 */
	public IAttribute get(String oid);

	public Set<String> getOIDs();

}
