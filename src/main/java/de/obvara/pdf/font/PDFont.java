package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDObject;

import org.apache.pdfbox.pdmodel.font.PDFontFactory;

import java.io.IOException;
import java.util.Locale;

/**
 * A font dictionary. Metrics and glyph work are handed on to the PDFBox font of the same
 * dictionary.
 */
public class PDFont extends PDObject {

	public static final COSName CN_Type_Font = COSName.constant("Font"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Type1 = COSName.constant("Type1"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Type0 = COSName.constant("Type0"); //$NON-NLS-1$

	public static final COSName DK_BaseFont = COSName.constant("BaseFont"); //$NON-NLS-1$

	public static final COSName DK_Encoding = COSName.constant("Encoding"); //$NON-NLS-1$

	public static final COSName DK_BaseEncoding = COSName.constant("BaseEncoding"); //$NON-NLS-1$

	public static final COSName DK_FontDescriptor = COSName.constant("FontDescriptor"); //$NON-NLS-1$

	public static final COSName DK_DescendantFonts = COSName.constant("DescendantFonts"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDFont>(PDFont.class, PDFont::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			// Only Type1 gets its own class; every other subtype, Type0 included, stays a plain
			// PDFont. A non-dictionary gets null.
			return CN_Subtype_Type1.equals(dict.get(DK_Subtype)) ? PDFontType1.META : this;
		}
	};

	/**
	 * Made once by getBoxFont and kept; guarded by the instance lock.
	 */
	private org.apache.pdfbox.pdmodel.font.PDFont boxFont;

	protected PDFont(COSObject object) {
		super(object);
	}

	/**
	 * The base font name, or null.
	 */
	public COSName getBaseFont() {
		return cosGetField(DK_BaseFont).asName();
	}

	/**
	 * The PDFBox font of this dictionary (metrics, encoding, glyphs).
	 */
	public synchronized org.apache.pdfbox.pdmodel.font.PDFont getBoxFont() throws IOException {
		if (boxFont == null) {
			// If creation throws, boxFont stays null and the next call tries again.
			boxFont = PDFontFactory.createFont(cosGetDict().cosGetDict());
		}
		return boxFont;
	}

	/**
	 * The encoding; its name is null for a font specific encoding.
	 */
	public PDFontEncoding getEncoding() {
		COSObject encoding = cosGetField(DK_Encoding);
		// A name is a named encoding, a dictionary gives its BaseEncoding; a missing entry or one
		// of another kind gives a null name.
		if (encoding.asName() != null) {
			return new PDFontEncoding(encoding.asName().stringValue());
		}
		if (encoding.asDictionary() != null) {
			COSName base = encoding.asDictionary().get(DK_BaseEncoding).asName();
			return new PDFontEncoding(base == null ? null : base.stringValue());
		}
		return new PDFontEncoding(null);
	}

	/**
	 * The font descriptor, or null (of the descendant font for a composite font).
	 */
	protected COSDictionary getFontDescriptor() {
		COSDictionary descriptor = cosGetField(DK_FontDescriptor).asDictionary();
		// Composite fonts keep the descriptor in their first descendant font; only that one is
		// read.
		if (descriptor == null && cosGetField(DK_DescendantFonts).asArray() != null
				&& !cosGetField(DK_DescendantFonts).asArray().isEmpty()) {
			COSDictionary descendant = cosGetField(DK_DescendantFonts).asArray().get(0).asDictionary();
			if (descendant != null) {
				descriptor = descendant.get(DK_FontDescriptor).asDictionary();
			}
		}
		return descriptor;
	}

	/**
	 * The base font name, empty when there is none.
	 */
	public String getFontName() {
		COSName name = getBaseFont();
		return name == null ? "" : name.stringValue(); //$NON-NLS-1$
	}

	/**
	 * The family name to look the font up on the platform: the base font without subset prefix
	 * and style suffix, the standard fonts mapped to their platform families.
	 */
	public String getLookupFontFamilyName() {
		String name = getFontName();
		// Example: "ABCDEF+Arial,Bold" becomes "Arial,Bold". A '+' at the start is kept.
		int plus = name.indexOf('+');
		if (plus > 0) {
			name = name.substring(plus + 1);
		}
		int cut = name.length();
		// Cut at the first ',' or '-' after the start: "TimesNewRomanPS-BoldMT" becomes
		// "TimesNewRomanPS", mapped below to "Times New Roman".
		for (char separator : new char[] { ',', '-' }) {
			int index = name.indexOf(separator);
			if (index > 0 && index < cut) {
				cut = index;
			}
		}
		name = name.substring(0, cut);
		switch (name) {
		case "Helvetica": //$NON-NLS-1$
		case "Helv": //$NON-NLS-1$
		case "Arial": //$NON-NLS-1$
		case "ArialMT": //$NON-NLS-1$
			return "Arial"; //$NON-NLS-1$
		case "Times": //$NON-NLS-1$
		case "TimesNewRoman": //$NON-NLS-1$
		case "TimesNewRomanPS": //$NON-NLS-1$
		case "TiRo": //$NON-NLS-1$
			return "Times New Roman"; //$NON-NLS-1$
		case "Courier": //$NON-NLS-1$
		case "Cour": //$NON-NLS-1$
		case "CourierNew": //$NON-NLS-1$
		case "CourierNewPS": //$NON-NLS-1$
			return "Courier New"; //$NON-NLS-1$
		case "ZapfDingbats": //$NON-NLS-1$
		case "ZaDb": //$NON-NLS-1$
			return "ZapfDingbats"; //$NON-NLS-1$
		// No base font name: the Java logical font SansSerif.
		case "": //$NON-NLS-1$
			return "SansSerif"; //$NON-NLS-1$
		default:
			return name;
		}
	}

	/**
	 * The style to look the font up on the platform, from the name and the descriptor flags.
	 */
	public PDFontStyle getLookupFontStyle() {
		String name = getFontName().toLowerCase(Locale.ROOT);
		// Name hints come first; the descriptor can only add bold or italic, never remove them.
		boolean bold = name.contains("bold") || name.contains("black") || name.contains("heavy"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		boolean italic = name.contains("italic") || name.contains("oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		COSDictionary descriptor = getFontDescriptor();
		if (descriptor != null) {
			COSObject flags = descriptor.get(COSName.constant("Flags")); //$NON-NLS-1$
			if (flags.asNumber() != null) {
				int value = flags.asNumber().intValue();
				// PDF flag bits counted from 1: bit 7 (1 << 6) is Italic, bit 19 (1 << 18) is
				// ForceBold.
				italic |= (value & (1 << 6)) != 0;
				bold |= (value & (1 << 18)) != 0;
			}
			COSObject weight = descriptor.get(COSName.constant("FontWeight")); //$NON-NLS-1$
			if (weight.asNumber() != null) {
				// On the PDF weight scale 400 is normal and 700 bold, so 600 or more counts as
				// bold.
				bold |= weight.asNumber().floatValue() >= 600;
			}
		}
		return PDFontStyle.valueOf(bold, italic);
	}

	/**
	 * Whether the font program is in the document (always for Type 3 fonts).
	 */
	public boolean isEmbedded() {
		// Type 3 glyphs are drawn by procedures in the font dictionary itself, so there is no font
		// file.
		if ("Type3".equals(cosGetSubtype() == null ? null : cosGetSubtype().stringValue())) { //$NON-NLS-1$
			return true;
		}
		COSDictionary descriptor = getFontDescriptor();
		if (descriptor == null) {
			return false;
		}
		// Any one of the three font file entries counts as embedded.
		return descriptor.containsKey(COSName.constant("FontFile")) //$NON-NLS-1$
				|| descriptor.containsKey(COSName.constant("FontFile2")) //$NON-NLS-1$
				|| descriptor.containsKey(COSName.constant("FontFile3")); //$NON-NLS-1$
	}

	/**
	 * Whether this is one of the 14 standard fonts (by base font name, not embedded).
	 */
	public boolean isStandardFont() {
		// A standard name with an embedded program is not standard, as its own program is used.
		return PDFontType1.isBuiltin(getFontName()) && !isEmbedded();
	}

	/**
	 * The width of <code>text</code> at <code>size</code> in text space units; characters the
	 * font cannot encode count as the width of a blank.
	 */
	public float getStringWidth(String text, float size) {
		try {
			org.apache.pdfbox.pdmodel.font.PDFont font = getBoxFont();
			float width = 0;
			// Steps by code point so a surrogate pair is measured as one character.
			for (int i = 0; i < text.length();) {
				int cp = text.codePointAt(i);
				String ch = new String(Character.toChars(cp));
				try {
					width += font.getStringWidth(ch);
				} catch (IllegalArgumentException | IOException e) {
					// An unencodable character counts as a blank instead of failing the whole
					// measure.
					width += font.getSpaceWidth();
				}
				i += Character.charCount(cp);
			}
			// PDFBox widths are in thousandths of the font size: 1500 at size 10 gives 15.
			return width / 1000f * size;
		} catch (IOException e) {
			// Font not loadable: each UTF-16 unit counts half the size, so "abc" at 12 gives 18.
			return text.length() * size * 0.5f;
		}
	}

	@Override
	public String toString() {
		return getFontName();
	}
}
