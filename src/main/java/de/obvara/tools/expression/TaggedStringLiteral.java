package de.obvara.tools.expression;

/**
 * Literal text of a tagged string; "${" in the text is written as "$${".
 */
public class TaggedStringLiteral extends TaggedStringNode {

	private String text;

	public TaggedStringLiteral(String text) {
		super();
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toTemplate() {
		// Escaped so that parsing gives back this text. For example, "a${b" becomes "a$${b".
		return text == null ? "" : text.replace("${", "$${"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
