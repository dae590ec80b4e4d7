/*
 * Base class for validation context decorators that keeps attributes in a private per-instance
 * AttributeMap.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.attribute.AttributeMap;

public abstract class CommonValidationContextDecorator implements
		IValidationContextDecorator {

	private final AttributeMap attributes = new AttributeMap();

	protected CommonValidationContextDecorator() {
		super();
	}

	/**
	 * The attribute methods are final, so subclasses cannot replace this storage. Each one simply
	 * forwards to the map.
	 */
	@Override
	final public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	final public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	final public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
