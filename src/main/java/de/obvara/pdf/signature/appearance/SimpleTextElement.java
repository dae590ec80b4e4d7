package de.obvara.pdf.signature.appearance;

import de.obvara.tools.enumeration.common.LayoutOptions;

import java.util.Arrays;
import java.util.List;

/**
 * A text element of a fixed text; line breaks in the text start new lines.
 */
public class SimpleTextElement extends AbstractTextElement {

	private final String text;

	public SimpleTextElement(String text, LayoutOptions layoutOptions) {
		super(layoutOptions);
		this.text = text == null ? "" : text; //$NON-NLS-1$
	}

	@Override
	public List<String> getLines() {
		// Splits on LF or CRLF; split drops trailing empty lines, and empty text gives one empty
		// line, which draws nothing.
		return Arrays.asList(text.split("\r?\n")); //$NON-NLS-1$
	}

	public String getText() {
		return text;
	}
}
