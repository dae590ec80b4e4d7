/*
 * Base result for a single file-system element in the checked tree. The element is wrapped in a
 * DefaultValidationTarget, and getSecureElement unwraps it again through getImpl. Each instance
 * carries its own attribute map. hasSignedModificationsOnly defaults to false, and the file and
 * directory subclasses override it with their own rules.
 */
package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.tools.attribute.AttributeMap;

/**
 * Abstract validation state result for all components of a document structure
 * including its own state and all sub elements (components, digests...).
 * 
 */
abstract public class VSSecureElement extends ValidationState implements
		IVSSecureElement {

	private final AttributeMap attributes = new AttributeMap();

	protected VSSecureElement(IFSElement element) {
		super(new DefaultValidationTarget(element));
	}

	protected VSSecureElement(IFSElement element, int state) {
		super(new DefaultValidationTarget(element), state);
	}

	/**
	 * Copy constructor; the attribute map is not taken from other and starts out empty.
	 */
	protected VSSecureElement(IVSSecureElement other) {
		super(other);
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public IFSElement getSecureElement() {
		return (IFSElement) getValidationTarget().getImpl();
	}

	@Override
	public boolean hasSignedModificationsOnly() {
		return false;
	}

	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
