package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;

import java.util.Arrays;

/**
 * A Type 1 font dictionary, among them the 14 standard fonts every viewer has built in.
 */
public class PDFontType1 extends PDFont {

	/**
	 * The names of the 14 standard fonts.
	 */
	public static final String[] FONT_BUILTINS = { "Courier", "Courier-Bold", "Courier-BoldOblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Courier-Oblique", "Helvetica", "Helvetica-Bold", "Helvetica-BoldOblique", "Helvetica-Oblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"Symbol", "Times-Bold", "Times-BoldItalic", "Times-Italic", "Times-Roman", "ZapfDingbats" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDFontType1>(PDFontType1.class, PDFontType1::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Any dictionary is taken as a Type 1 font; anything else gives null.
			return object.asDictionary() == null ? null : this;
		}
	};

	/**
	 * A new, not embedded standard font dictionary for <code>name</code> (one of
	 * {@link #FONT_BUILTINS}), with the standard encoding for text fonts.
	 */
	public static PDFontType1 createBuiltin(String name) {
		COSDictionary dict = COSDictionary.create();
		dict.put(DK_Type, CN_Type_Font);
		dict.put(DK_Subtype, CN_Subtype_Type1);
		dict.put(DK_BaseFont, de.obvara.pdf.cos.COSName.create(name));
		// Symbol and ZapfDingbats get no Encoding entry, so they keep their own built-in encoding.
		if (!"Symbol".equals(name) && !"ZapfDingbats".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			dict.put(DK_Encoding, de.obvara.pdf.cos.COSName.constant("WinAnsiEncoding")); //$NON-NLS-1$
		}
		return (PDFontType1) META.createFromCos(dict);
	}

	/**
	 * Whether <code>name</code> is one of the standard font names.
	 */
	public static boolean isBuiltin(String name) {
		// Exact, case-sensitive match; null gives false.
		return Arrays.asList(FONT_BUILTINS).contains(name);
	}

	protected PDFontType1(COSObject object) {
		super(object);
	}
}
