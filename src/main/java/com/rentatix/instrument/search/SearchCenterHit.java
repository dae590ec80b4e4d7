package com.rentatix.instrument.search;

import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.content.text.CSTextSearchHit;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;

/**
 * A text found on a page: opening it shows the page in the viewer of its document.
 */
public class SearchCenterHit extends SearchResultNode {

	private final PDDocument document;

	private final CSTextSearchHit hit;

	private final PDPage page;

	private final SearchCenter searchCenter;

	public SearchCenterHit(SearchCenter searchCenter, PDDocument document, PDPage page, CSTextSearchHit hit) {
		this.searchCenter = searchCenter;
		this.document = document;
		this.page = page;
		this.hit = hit;
	}

	/**
	 * The viewer showing the document, or null.
	 */
	@SuppressWarnings("rawtypes")
	protected PagedDocumentViewPartProcessor findViewer() {
		IApplicationWindow[] windows = ApplicationTools.getApplicationWindows();
		// Windows are scanned from last to first, so if several windows show the document, the
		// last listed one wins. Within a window, the first matching part wins.
		for (int i = windows.length - 1; i >= 0; i--) {
			for (IViewPart part : windows[i].getViewParts()) {
				if (part instanceof PagedDocumentViewPartProcessor) {
					IDocument viewed = ((PagedDocumentViewPartProcessor) part).getDocument();
					// This is an identity check (==) against the PDDocument this hit was found in,
					// not equals.
					if (viewed != null && viewed.getImpl() == document) {
						return (PagedDocumentViewPartProcessor) part;
					}
				}
			}
		}
		return null;
	}

	@Override
	public int getHitCount() {
		// A hit counts as exactly one, whatever children it has. This ends the summing in
		// SearchResultNode.getHitCount.
		return 1;
	}

	public CSTextSearchHit getHit() {
		return hit;
	}

	public String getIconName() {
		return "icons/searchhit"; //$NON-NLS-1$
	}

	public String getLabel() {
		return PACKAGE.Messages.getString("SearchCenterHit.label", String.valueOf(getPageNumber()), //$NON-NLS-1$
				String.valueOf(hit));
	}

	public PDPage getPage() {
		return page;
	}

	/**
	 * The number (1 based) of the page.
	 */
	public int getPageNumber() {
		// Converts the 0-based node index to a page number; index 0 gives page 1.
		return page.getNodeIndex() + 1;
	}

	public SearchCenter getSearchCenter() {
		return searchCenter;
	}

	/**
	 * Shows the page in the document's viewer.
	 *
	 * @return false when no viewer shows the document or the page is gone
	 */
	@SuppressWarnings("unchecked")
	public boolean open() {
		// A page that is no longer valid is never shown, even when a viewer for the document is
		// open.
		if (!page.isValid()) {
			return false;
		}
		PagedDocumentViewPartProcessor viewer = findViewer();
		if (viewer == null) {
			return false;
		}
		viewer.setPage(page);
		return true;
	}
}
