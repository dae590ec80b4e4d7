package de.obvara.directorysigner.component;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A file of a component, registered with its digest.
 * 
 * 
 */
public class CPFile implements IAttributeSupport {

	private String name;

	/**
	 * Defaults to SHA1, but parsing overwrites it with the algorithm attribute, which may be null
	 * when absent.
	 */
	private String hashAlgorithmName = "SHA1";

	/**
	 * The digest is kept as the text found in or written to the component file.
	 */
	private String digest;

	private final AttributeMap attributes = new AttributeMap();

	public CPFile() {
		super();
	}

	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * @return Returns the digest.
	 */
	public String getDigest() {
		return digest;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	/**
	 * @param hashAlgorithmName
	 *            The hashAlgorithmName to set.
	 */
	public void setHashAlgorithmName(String hashAlgorithmName) {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	/**
	 * @param digest
	 *            The digest to set.
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
