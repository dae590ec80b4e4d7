package de.obvara.pdf.platform.cwt.font;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDDocument;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The font factory of the platform fonts. Whether fonts it creates anew get embedded is a
 * setting of the factory: embedded fonts are platform TrueType fonts found through PDFBox's font
 * mapper and embedded into the document; otherwise (or without a document, or when no platform
 * font is found) the nearest of the 14 standard fonts is used.
 */
public class StandardFontFactory implements IFontFactory {

	private final PDDocument doc;

	/**
	 * True by default: fonts are embedded whenever a document is given.
	 */
	private boolean embedNew = true;

	/**
	 * Fonts already made, by family, style and embed setting. Read and written only inside the
	 * synchronized getFont.
	 */
	private final Map<String, PDFont> fonts = new HashMap<>();

	public StandardFontFactory() {
		this(null);
	}

	/**
	 * A factory creating its fonts for <code>doc</code>.
	 */
	public StandardFontFactory(PDDocument doc) {
		this.doc = doc;
	}

	/**
	 * The standard font name nearest to a family and style.
	 */
	public static String getBuiltinName(String family, PDFontStyle style) {
		// Lower case without spaces, so "Times New Roman" becomes "timesnewroman". A null family
		// ends at Helvetica.
		String f = family == null ? "" : family.toLowerCase(Locale.ROOT).replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (f.startsWith("symbol")) { //$NON-NLS-1$
			return "Symbol"; //$NON-NLS-1$
		}
		if (f.startsWith("zapf") || f.contains("dingbat")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "ZapfDingbats"; //$NON-NLS-1$
		}
		// The checks run in order, so a family that matched symbol or zapf never reaches the Times
		// test.
		if (f.startsWith("times") || f.equals("serif") || f.contains("roman")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			switch (style) {
			case BOLD:
				return "Times-Bold"; //$NON-NLS-1$
			case ITALIC:
				return "Times-Italic"; //$NON-NLS-1$
			case BOLD_ITALIC:
				return "Times-BoldItalic"; //$NON-NLS-1$
			default:
				return "Times-Roman"; //$NON-NLS-1$
			}
		}
		// Courier and mono families become Courier, all others Helvetica. These two use Oblique
		// where Times uses Italic.
		String base = f.startsWith("courier") || f.contains("mono") ? "Courier" : "Helvetica"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		switch (style) {
		case BOLD:
			return base + "-Bold"; //$NON-NLS-1$
		case ITALIC:
			return base + "-Oblique"; //$NON-NLS-1$
		case BOLD_ITALIC:
			return base + "-BoldOblique"; //$NON-NLS-1$
		default:
			return base;
		}
	}

	/**
	 * Embeds the platform font of a family and style, or returns null when there is none.
	 */
	protected PDFont createEmbeddedFont(String family, PDFontStyle style) throws FontFactoryException {
		// Platform name in the form "Family,Style". For example Arial in bold gives "Arial,Bold",
		// and in bold italic gives "Arial,BoldItalic".
		String name = family.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (style.isBold() || style.isItalic()) {
			name += "," + (style.isBold() ? "Bold" : "") + (style.isItalic() ? "Italic" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		FontMapping<TrueTypeFont> mapping = FontMappers.instance().getTrueTypeFont(name, null);
		// No mapping or no font means no platform font. getFont then falls back to a standard
		// font.
		if (mapping == null || mapping.getFont() == null) {
			return null;
		}
		try {
			// Needs a document, which getFont ensures. embedSubset is false, so the whole font is
			// embedded.
			PDType0Font font = PDType0Font.load(doc.cosGetDoc().cosGetPDFBox(), mapping.getFont(), false);
			// Wraps PDFBox's font dictionary in this library's COS layer.
			return (PDFont) PDFont.META.createFromCos(COSObject.wrap(font.getCOSObject()));
		} catch (IOException e) {
			throw new FontFactoryException(e.getMessage(), e);
		}
	}

	@Override
	public synchronized PDFont getFont(FontQuery query) throws FontFactoryException {
		String family = query.getEffectiveFontFamilyName();
		if (family == null || family.isEmpty()) {
			// A missing or empty family is treated as Helvetica, both for the lookup and for the
			// cache key.
			family = "Helvetica"; //$NON-NLS-1$
		}
		PDFontStyle style = query.getFontStyle();
		// The embed setting is part of the key, for example "Arial/BOLD/true". After setEmbedNew,
		// a font made under the other setting is never returned.
		String key = family + "/" + style + "/" + embedNew; //$NON-NLS-1$ //$NON-NLS-2$
		PDFont font = fonts.get(key);
		if (font == null) {
			if (embedNew && doc != null) {
				font = createEmbeddedFont(family, style);
			}
			if (font == null) {
				// A standard family name is used as it stands only for the plain style. Styled or
				// unknown families go through getBuiltinName.
				font = PDFontType1.createBuiltin(PDFontType1.isBuiltin(family) && !style.isBold() && !style.isItalic() ? family : getBuiltinName(family, style));
			}
			// A fallback standard font is cached too, so a failed platform lookup is not repeated
			// for this key.
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * Whether fonts created anew are embedded.
	 */
	public boolean isEmbedNew() {
		return embedNew;
	}

	/**
	 * Sets whether fonts created anew are embedded.
	 */
	public void setEmbedNew(boolean embedNew) {
		// Affects only later getFont calls. Fonts already cached stay under their old key.
		this.embedNew = embedNew;
	}
}
