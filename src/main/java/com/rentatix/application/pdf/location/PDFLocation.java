package com.rentatix.application.pdf.location;

import de.obvara.document.location.ILocationSupport;
import de.obvara.document.location.Location;
import de.obvara.pdf.pd.PDPage;

/**
 * A location in a PDF viewer's history: a page (and optionally a position on it).
 */
public class PDFLocation extends Location<PDPage> {

	public PDFLocation(ILocationSupport context) {
		super(context);
	}

	/**
	 * The number (1 based) of the page, or 0 when the page is gone.
	 */
	public int getPageNumber() {
		PDPage page = getTarget();
		// A page that is no longer valid counts as gone. getNodeIndex is 0 based, so the first
		// page reports 1.
		return page == null || !page.isValid() ? 0 : page.getNodeIndex() + 1;
	}

	@Override
	public String toString() {
		return "page " + getPageNumber(); //$NON-NLS-1$
	}
}
