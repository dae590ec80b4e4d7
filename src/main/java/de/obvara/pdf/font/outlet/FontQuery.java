package de.obvara.pdf.font.outlet;

import de.obvara.pdf.font.PDFontStyle;

/**
 * What a font is asked for: a family and a style. An override family, when set, wins over the
 * family.
 */
public class FontQuery {

	private String fontFamilyName;

	private String overrideFontFamilyName;

	private PDFontStyle fontStyle = PDFontStyle.PLAIN;

	public FontQuery() {
	}

	public FontQuery(String fontFamilyName, PDFontStyle fontStyle) {
		this.fontFamilyName = fontFamilyName;
		setFontStyle(fontStyle);
	}

	/**
	 * The family asked for: the override family, else the family, else null.
	 */
	public String getEffectiveFontFamilyName() {
		// An empty override counts as unset, so it cannot blank out the family.
		if (overrideFontFamilyName != null && !overrideFontFamilyName.isEmpty()) {
			return overrideFontFamilyName;
		}
		return fontFamilyName;
	}

	public String getFontFamilyName() {
		return fontFamilyName;
	}

	public PDFontStyle getFontStyle() {
		return fontStyle;
	}

	public String getOverrideFontFamilyName() {
		return overrideFontFamilyName;
	}

	public void setFontFamilyName(String fontFamilyName) {
		this.fontFamilyName = fontFamilyName;
	}

	public void setFontStyle(PDFontStyle fontStyle) {
		// Null falls back to PLAIN, so getFontStyle never returns null.
		this.fontStyle = fontStyle == null ? PDFontStyle.PLAIN : fontStyle;
	}

	public void setOverrideFontFamilyName(String overrideFontFamilyName) {
		this.overrideFontFamilyName = overrideFontFamilyName;
	}

	@Override
	public String toString() {
		// Shows "null" as the family when neither name is set.
		return getEffectiveFontFamilyName() + " " + fontStyle; //$NON-NLS-1$
	}
}
