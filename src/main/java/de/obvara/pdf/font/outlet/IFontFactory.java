package de.obvara.pdf.font.outlet;

import de.obvara.pdf.font.PDFont;

/**
 * Provides the fonts for new content of a document.
 */
public interface IFontFactory {

	/**
	 * The font best matching <code>query</code>.
	 */
	public PDFont getFont(FontQuery query) throws FontFactoryException;
}
