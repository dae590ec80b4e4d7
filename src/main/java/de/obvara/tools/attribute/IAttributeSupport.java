package de.obvara.tools.attribute;

/**
 * An object that carries free attributes under keys (typically {@link Attribute} objects).
 */
public interface IAttributeSupport {

	/** The value under <code>key</code>, null if none. */
	Object getAttribute(Object key);

	/** Removes the value under <code>key</code> and returns it. */
	Object removeAttribute(Object key);

	/** Sets the value under <code>key</code> and returns the previous one. */
	Object setAttribute(Object key, Object value);
}
