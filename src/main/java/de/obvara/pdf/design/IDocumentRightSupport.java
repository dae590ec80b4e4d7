package de.obvara.pdf.design;

import de.obvara.pdf.pd.PDDocument;

/**
 * A designer that depends on the rights a document grants (e.g. modification permission).
 */
public interface IDocumentRightSupport {

	/**
	 * Whether the designer's features may be used on <code>doc</code>.
	 */
	public boolean supports(PDDocument doc);
}
