/*
 * Wraps an arbitrary object, possibly null, as a validation target; equality, hash code and text
 * all come from the wrapped object.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationTarget;

/**
 * The validation target holding the validated object itself.
 */
public class DefaultValidationTarget implements IValidationTarget {

	private final Object impl;

	public DefaultValidationTarget(Object impl) {
		super();
		this.impl = impl;
	}

	/**
	 * Targets are equal when both wrap null or their objects are equal, so two targets around the
	 * same CRL or digest compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DefaultValidationTarget)) {
			return false;
		}
		Object other = ((DefaultValidationTarget) obj).impl;
		return impl == null ? other == null : impl.equals(other);
	}

	@Override
	public Object getImpl() {
		return impl;
	}

	/**
	 * Follows equals: null gives 0; otherwise this is the wrapped object's hash code.
	 */
	@Override
	public int hashCode() {
		return impl == null ? 0 : impl.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(impl);
	}
}
