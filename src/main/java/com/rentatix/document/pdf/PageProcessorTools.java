package com.rentatix.document.pdf;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.range.IRangeContext;

/**
 * Helpers for the page processors: page range strings and the page range context of a
 * document.
 */
public class PageProcessorTools {

	/**
	 * The factory the PDF application installs (the viewer aware one); a document's plain page
	 * range until then.
	 */
	private static IRangeContextFactory rangeContextFactory;

	/**
	 * Shifts every page number in a range string ("0-3,5") by one up ("1-4,6").
	 */
	public static String convertBase0to1(String range) {
		return shift(range, 1);
	}

	/**
	 * Shifts every page number in a range string ("1-4,6") by one down ("0-3,5").
	 */
	public static String convertBase1to0(String range) {
		return shift(range, -1);
	}

	/**
	 * The page range context of the document: first page 0, last page count-1, current page
	 * that of the document's viewer where the installed factory knows one.
	 */
	public static IRangeContext createRangeContext(IDocument document) {
		IRangeContextFactory factory = getRangeContextFactory();
		if (factory != null) {
			return factory.createRangeContext(document);
		}
		return createDocumentRangeContext(document);
	}

	protected static IRangeContext createDocumentRangeContext(IDocument document) {
		int count = 0;
		Object impl = document == null ? null : document.getImpl();
		if (impl instanceof PDDocument && ((PDDocument) impl).getPageTree() != null) {
			count = ((PDDocument) impl).getPageTree().getCount();
		}
		// A missing, non-PDF or empty document still gives the range 0..0; 10 pages give 0..9.
		final int max = Math.max(0, count - 1);
		return new IRangeContext() {
			public int getCurrent() {
				// Without a viewer, the current page is always the first.
				return 0;
			}

			public int getMax() {
				return max;
			}

			public int getMin() {
				return 0;
			}
		};
	}

	/**
	 * Synchronized so that a factory installed on one thread is seen by the others.
	 */
	public static synchronized IRangeContextFactory getRangeContextFactory() {
		return rangeContextFactory;
	}

	/**
	 * Passing null brings back the plain document range.
	 */
	public static synchronized void setRangeContextFactory(IRangeContextFactory factory) {
		rangeContextFactory = factory;
	}

	protected static String shift(String range, int delta) {
		if (range == null) {
			// Null in, null out.
			return null;
		}
		StringBuilder result = new StringBuilder();
		int i = 0;
		int length = range.length();
		while (i < length) {
			char c = range.charAt(i);
			// Each run of digits is one number. Everything else, such as "-" and ",", is copied
			// unchanged.
			if (Character.isDigit(c)) {
				int start = i;
				while (i < length && Character.isDigit(range.charAt(i))) {
					i++;
				}
				int value = Integer.parseInt(range.substring(start, i)) + delta;
				// Clamped at 0, so shifting "0" down gives "0", not "-1".
				result.append(Math.max(0, value));
			} else {
				result.append(c);
				i++;
			}
		}
		return result.toString();
	}

	private PageProcessorTools() {
	}
}
