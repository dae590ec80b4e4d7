package de.obvara.pdf.content.text;

/**
 * Extracts the text a content stream shows.
 */
public class CSTextExtractor extends CSTextCollector {

	/**
	 * The text shown, lines separated by line breaks.
	 */
	public String getContent() {
		// No offsets are needed here, hence null.
		return buildText(getElements(), null);
	}
}
