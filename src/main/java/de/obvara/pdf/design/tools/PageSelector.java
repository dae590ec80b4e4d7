package de.obvara.pdf.design.tools;

/**
 * Selects the pages (0 based indices) a new field is placed on.
 */
public abstract class PageSelector {

	/**
	 * The selection as text (as the page range control shows it).
	 */
	public abstract String asString();

	/**
	 * The selected page indices of a document with <code>pageCount</code> pages.
	 */
	public abstract int[] getPageIndices(int pageCount);

	@Override
	public String toString() {
		// Selectors show as their range text wherever toString is used.
		return asString();
	}
}
