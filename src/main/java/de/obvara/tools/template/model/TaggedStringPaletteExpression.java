/*
 * A leaf palette entry holding an expression text. Creating it registers it with the given parent
 * through the base constructor.
 */
package de.obvara.tools.template.model;

/**
 * A palette entry inserting an expression ("${expression}") into a template.
 */
public class TaggedStringPaletteExpression extends TaggedStringPaletteNode {

	private final String expression;

	public TaggedStringPaletteExpression(TaggedStringPaletteContainer parent, String expression) {
		// Without a label, the expression itself is used as the label.
		this(parent, expression, expression);
	}

	public TaggedStringPaletteExpression(TaggedStringPaletteContainer parent, String expression, String label) {
		super(parent, label);
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}
}
