package de.obvara.tools.expression;

/**
 * A part of a tagged string (a template): literal text or a "${...}" expression.
 */
public abstract class TaggedStringNode {

	/**
	 * The template text of this part.
	 */
	public abstract String toTemplate();

	@Override
	public String toString() {
		// The template form, so joining the nodes rebuilds a template.
		return toTemplate();
	}
}
