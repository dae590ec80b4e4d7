package de.obvara.pdf.font;

/**
 * The style of a font as the platform font lookup knows it.
 */
public enum PDFontStyle {
	PLAIN, BOLD, ITALIC, BOLD_ITALIC;

	/**
	 * The style of <code>bold</code> and <code>italic</code>.
	 */
	public static PDFontStyle valueOf(boolean bold, boolean italic) {
		// Bold and italic together give BOLD_ITALIC; neither gives PLAIN.
		if (bold) {
			return italic ? BOLD_ITALIC : BOLD;
		}
		return italic ? ITALIC : PLAIN;
	}

	public boolean isBold() {
		return this == BOLD || this == BOLD_ITALIC;
	}

	public boolean isItalic() {
		return this == ITALIC || this == BOLD_ITALIC;
	}
}
