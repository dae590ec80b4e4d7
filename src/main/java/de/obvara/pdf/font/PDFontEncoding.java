package de.obvara.pdf.font;

/**
 * The encoding of a font: a predefined encoding by name or one the font defines itself (no
 * name).
 */
public class PDFontEncoding {

	private final String name;

	/**
	 * A font-defined encoding has no name and prints as the empty string, never as null.
	 */
	public PDFontEncoding(String name) {
		this.name = name;
	}

	/**
	 * The name of the (base) encoding, or null.
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name == null ? "" : name; //$NON-NLS-1$
	}
}
