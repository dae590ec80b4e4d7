/*
 * Wraps a fixed 0-based page index, which is shown as text 1-based (index 0 reads "1").
 */
package de.obvara.pdf.design.tools;

/**
 * Selects one page by its index.
 */
public class StaticSinglePageSelector extends PageSelector {

	private final int pageIndex;

	public StaticSinglePageSelector(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public String asString() {
		return String.valueOf(pageIndex + 1);
	}

	@Override
	public int[] getPageIndices(int pageCount) {
		// An index outside 0 to pageCount-1, such as 5 with 3 pages, selects nothing.
		return pageIndex >= 0 && pageIndex < pageCount ? new int[] { pageIndex } : new int[0];
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
