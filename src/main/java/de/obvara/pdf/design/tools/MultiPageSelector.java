package de.obvara.pdf.design.tools;

import de.obvara.tools.range.IRangeContext;

import java.util.Locale;
import java.util.TreeSet;

/**
 * Selects pages by a range text: "first", "last", "current", "all" or a list of page numbers and
 * ranges counted from 1 ("1-3,5", "2-"). "current" needs a range context (the page shown); without
 * one it is the first page.
 */
public class MultiPageSelector extends PageSelector {

	private final String range;

	private IRangeContext rangeContext;

	public MultiPageSelector(String range, IRangeContext rangeContext) {
		// null selects the first page; blanks around the text are dropped from the stored range.
		this.range = range == null ? "first" : range.trim(); //$NON-NLS-1$
		this.rangeContext = rangeContext;
	}

	@Override
	public String asString() {
		return range;
	}

	@Override
	public int[] getPageIndices(int pageCount) {
		// The sorted set removes duplicates and orders indices: "3,1,3" gives [0, 2].
		TreeSet<Integer> pages = new TreeSet<>();
		// Keywords match in any case; parts are separated by commas, semicolons or white space.
		for (String part : range.toLowerCase(Locale.ROOT).split("[,;\\s]+")) { //$NON-NLS-1$
			if (part.isEmpty()) {
				continue;
			}
			switch (part) {
			case "first": //$NON-NLS-1$
				pages.add(0);
				break;
			case "last": //$NON-NLS-1$
				pages.add(pageCount - 1);
				break;
			case "current": //$NON-NLS-1$
				// getCurrent is used directly as a 0 based index; an out of range value is dropped
				// by the final filter.
				pages.add(rangeContext == null ? 0 : rangeContext.getCurrent());
				break;
			case "all": //$NON-NLS-1$
				for (int i = 0; i < pageCount; i++) {
					pages.add(i);
				}
				break;
			default:
				int dash = part.indexOf('-');
				try {
					if (dash < 0) {
						pages.add(Integer.parseInt(part) - 1);
					} else {
						// Open ends: with 10 pages "-3" gives indices 0 to 2, "8-" gives 7 to 9,
						// and "-" alone all pages. "3-1" gives nothing.
						int from = dash == 0 ? 1 : Integer.parseInt(part.substring(0, dash));
						int to = dash == part.length() - 1 ? pageCount : Integer.parseInt(part.substring(dash + 1));
						for (int i = from; i <= to; i++) {
							pages.add(i - 1);
						}
					}
				} catch (NumberFormatException e) {
					// not a page number: ignored
				}
			}
		}
		// Drops indices outside the document, e.g. "0" (index -1) or "12" with 10 pages; with no
		// pages the result is empty.
		return pages.stream().filter(i -> i >= 0 && i < pageCount).mapToInt(Integer::intValue).toArray();
	}

	public IRangeContext getRangeContext() {
		return rangeContext;
	}

	public void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
	}
}
