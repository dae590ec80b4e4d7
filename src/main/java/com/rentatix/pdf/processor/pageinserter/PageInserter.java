/*
 * Inserts blank pages of a parsed size and rotation next to an anchor page of the document's
 * PDFBox page tree, then marks the document changed and sets the number inserted as the result.
 */
package com.rentatix.pdf.processor.pageinserter;

import com.rentatix.document.pdf.EnumPageSize;
import com.rentatix.document.pdf.EnumRotation;
import com.rentatix.pdf.processor.common.PageProcessor;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Inserts "pageCount" blank pages ("pageSize", "pageRotation") before or after
 * ("beforeAfter") a page ("page": "first", "last", "current" is an index, or an index).
 */
public class PageInserter extends PageProcessor {

	public PageInserter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		float[] size = EnumPageSize.parseSize(getArgValue("pageSize", null)); //$NON-NLS-1$
		// At least one page is inserted: a "pageCount" of 0 or below becomes 1.
		int count = Math.max(1, ArgTools.getInt(getArgs(), "pageCount", 1)); //$NON-NLS-1$
		int rotation = ((EnumRotation) EnumRotation.META.getItemOrDefault(getArgValue("pageRotation", null))) //$NON-NLS-1$
				.getDegrees();
		PDPageTree pages = getPDFBox(getDocument()).getPages();
		int total = pages.getCount();
		String where = getArgValue("page", "last"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean before = "before".equalsIgnoreCase(getArgValue("beforeAfter", "after")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only "first" and "last" are words here; anything else, "current" included, must already
		// be a number or parseInt throws.
		int index = "first".equals(where) ? 0 : "last".equals(where) ? total - 1 : Integer.parseInt(where); //$NON-NLS-1$ //$NON-NLS-2$
		// The index is clamped into the tree, so 9 with 4 pages anchors on the last page; an empty
		// document gets its pages appended.
		PDPage reference = total == 0 ? null : pages.get(Math.max(0, Math.min(total - 1, index)));
		for (int i = 0; i < count; i++) {
			PDPage page = new PDPage(new PDRectangle(size[0], size[1]));
			page.setRotation(rotation);
			if (reference == null) {
				pages.add(page);
			} else if (before) {
				pages.insertBefore(page, reference);
			} else {
				pages.insertAfter(page, reference);
				// In after mode the anchor moves to the newest page, so the new pages follow the
				// original anchor one after another.
				reference = page;
			}
		}
		documentChanged(getDocument());
		setResult(Integer.valueOf(count));
		ok();
	}
}
