package com.rentatix.pdf.processor.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.range.IRangeContext;
import de.obvara.viewer.common.ViewerTools;
import de.obvara.viewer.model.IPagedViewer;

/**
 * The page range of a document (0 to pages-1) with the current page of its viewer (the first
 * viewer {@link #acceptViewer(IViewer)} accepts), or page 0 when none shows it.
 */
public class ViewerRangeContext implements IRangeContext {

	private final IDocument document;

	public ViewerRangeContext(IDocument document) {
		this.document = document;
	}

	protected boolean acceptViewer(IViewer viewer) {
		return viewer instanceof IPagedViewer;
	}

	public int getCurrent() {
		if (document == null) {
			return 0;
		}
		// The first accepted paged viewer decides, and a negative page index becomes 0; with no
		// such viewer the current page is 0.
		for (IViewer viewer : ViewerTools.getViewers(document)) {
			// The instanceof check stays even if a subclass widens acceptViewer, so the cast below
			// cannot fail.
			if (acceptViewer(viewer) && viewer instanceof IPagedViewer) {
				return Math.max(0, ((IPagedViewer<?, ?, ?, ?>) viewer).getCurrentPageIndex());
			}
		}
		return 0;
	}

	public IDocument getDocument() {
		return document;
	}

	public int getMax() {
		Object impl = document == null ? null : document.getImpl();
		if (impl instanceof PDDocument && ((PDDocument) impl).getPageTree() != null) {
			// For example, 10 pages give 9; an empty page tree gives 0, the same as a single page.
			return Math.max(0, ((PDDocument) impl).getPageTree().getCount() - 1);
		}
		return 0;
	}

	public int getMin() {
		return 0;
	}
}
