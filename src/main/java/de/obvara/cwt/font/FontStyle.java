package de.obvara.cwt.font;

import java.util.Locale;

/**
 * The style of a font: regular, bold, italic or bold italic. {@link #getFontStyle(String)} reads
 * it from a style id or from a font name (e.g. "Helvetica-BoldOblique").
 */
public class FontStyle {

	/**
	 * Only these four instances exist, since the constructor is private, so styles can be compared
	 * with ==.
	 */
	public static final FontStyle BOLD = new FontStyle("bold", true, false); //$NON-NLS-1$

	public static final FontStyle BOLD_ITALIC = new FontStyle("bolditalic", true, true); //$NON-NLS-1$

	public static final FontStyle ITALIC = new FontStyle("italic", false, true); //$NON-NLS-1$

	public static final FontStyle REGULAR = new FontStyle("regular", false, false); //$NON-NLS-1$

	/**
	 * The style of the flags.
	 */
	public static FontStyle getFontStyle(boolean bold, boolean italic) {
		if (bold) {
			return italic ? BOLD_ITALIC : BOLD;
		}
		return italic ? ITALIC : REGULAR;
	}

	/**
	 * The style a style id or font name names (regular if it names none).
	 */
	public static FontStyle getFontStyle(String name) {
		if (name == null) {
			return REGULAR;
		}
		// Locale.ROOT keeps the lower-casing independent of the default locale.
		String lower = name.toLowerCase(Locale.ROOT);
		int separator = Math.max(lower.lastIndexOf('-'), lower.lastIndexOf(','));
		// Only the part after the last '-' or ',' is checked. For example, "Helvetica-BoldOblique"
		// gives "boldoblique", which is bold and italic. Without a separator the whole name is
		// checked, so "Arial Black" is bold.
		String style = separator >= 0 ? lower.substring(separator + 1) : lower;
		boolean bold = style.contains("bold") || style.contains("black") || style.contains("heavy"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		boolean italic = style.contains("italic") || style.contains("oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		return getFontStyle(bold, italic);
	}

	private final boolean bold;

	private final String id;

	private final boolean italic;

	private FontStyle(String id, boolean bold, boolean italic) {
		this.id = id;
		this.bold = bold;
		this.italic = italic;
	}

	/**
	 * This style made bold.
	 */
	public FontStyle getBoldFlavor() {
		// Keeps the italic flag.
		return getFontStyle(true, italic);
	}

	public String getId() {
		return id;
	}

	/**
	 * This style made italic.
	 */
	public FontStyle getItalicFlavor() {
		return getFontStyle(bold, true);
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	@Override
	public String toString() {
		return id;
	}
}
