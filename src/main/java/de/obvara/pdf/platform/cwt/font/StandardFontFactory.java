package de.obvara.pdf.platform.cwt.font;

/**
 * The font factory of the platform fonts. Whether fonts it creates anew get embedded is a
 * setting of the factory.
 * <p>
 * The font lookup itself (IFontFactory, FontQuery, PDFont) belongs to the font layer of the PDF
 * model (de.obvara.pdf.font); this class implements IFontFactory once that layer exists.
 */
public class StandardFontFactory {

	private boolean embedNew = true;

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
		this.embedNew = embedNew;
	}
}
