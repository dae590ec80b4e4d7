/*
 * Base for validation contexts that holds an argument set and a map of attributes, delegating the
 * attribute methods straight to an AttributeMap.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

@SuppressWarnings("all")
abstract public class CommonValidationContext implements IValidationContext, IAttributeSupport {

	private IArgs args;

	private AttributeMap attributes = new AttributeMap();

	protected CommonValidationContext() {
		super();
	}

	@Override
	public IArgs getArgs() {
		// Created lazily so getArgs never returns null, even when setArgs was never called or was
		// given null.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
