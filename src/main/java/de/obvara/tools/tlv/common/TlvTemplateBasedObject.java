package de.obvara.tools.tlv.common;

/**
 * Base of objects read from a {@link TlvTemplate}, with access to its elements.
 */
public class TlvTemplateBasedObject {

	private final TlvTemplate template;

	public TlvTemplateBasedObject(TlvTemplate template) {
		// A null template becomes an empty one, so the accessors never meet null and lookups just
		// return null.
		this.template = template == null ? new TlvTemplate() : template;
	}

	/** The element at <code>index</code>, null if none. */
	public TlvElement getElementAt(int index) {
		return template.getElementAt(index);
	}

	/** The first element with tag <code>identifier</code>, null if none. */
	public TlvElement getElementTagged(int identifier) {
		return template.getElementTagged(identifier);
	}

	public TlvTemplate getTemplate() {
		return template;
	}

	@Override
	public String toString() {
		// List printing adds the brackets, e.g. "Foo[...]".
		return getClass().getSimpleName() + template;
	}
}
