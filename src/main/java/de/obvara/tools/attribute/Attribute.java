package de.obvara.tools.attribute;

/**
 * A key for attributes held by an {@link IAttributeSupport}. Two keys are the same only if they
 * are the same object, so each declaration defines its own attribute; the name is for display.
 */
public class Attribute {

	private final String name;

	/**
	 * A null name is kept as is; toString then answers null too.
	 */
	public Attribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
