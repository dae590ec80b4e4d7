package de.obvara.tools.expression;

/**
 * An expression of a tagged string, written "${expression}".
 */
public class TaggedStringExpression extends TaggedStringNode {

	private String expression;

	public TaggedStringExpression(String expression) {
		super();
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String toTemplate() {
		// A null expression is written as "${}", which parses back to an empty expression.
		return "${" + (expression == null ? "" : expression) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
