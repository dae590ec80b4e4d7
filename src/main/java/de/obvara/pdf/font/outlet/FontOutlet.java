package de.obvara.pdf.font.outlet;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;

/**
 * Hands out the font factory of a document (one per document, kept as a document attribute);
 * it embeds the fonts it creates.
 */
public class FontOutlet {

	/**
	 * A private key object, so code outside this class cannot read or replace the attribute.
	 */
	private static final Object ATTR_FONT_FACTORY = new Object();

	/**
	 * Process-wide. Replacing it affects only documents without a factory yet; existing factories
	 * stay in the document attribute.
	 */
	private static FontOutlet Active = new FontOutlet();

	public static FontOutlet get() {
		return Active;
	}

	public static void set(FontOutlet outlet) {
		Active = outlet;
	}

	/**
	 * Creates the font factory for <code>doc</code>.
	 */
	protected IFontFactory createFontFactory(PDDocument doc) {
		StandardFontFactory factory = new StandardFontFactory(doc);
		factory.setEmbedNew(true);
		return factory;
	}

	/**
	 * The font factory of <code>doc</code>.
	 */
	public synchronized IFontFactory lookupFontFactory(PDDocument doc) {
		// Synchronized so that two threads asking for the same document get the same factory.
		IFontFactory factory = (IFontFactory) doc.getAttribute(ATTR_FONT_FACTORY);
		if (factory == null) {
			factory = createFontFactory(doc);
			doc.setAttribute(ATTR_FONT_FACTORY, factory);
		}
		return factory;
	}
}
