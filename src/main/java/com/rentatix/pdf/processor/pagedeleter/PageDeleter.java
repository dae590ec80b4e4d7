/*
 * Removes the pages that "pageRange" selects from the document's PDFBox page tree, marks the
 * document changed and sets the removed count as the result; a range as long as the page count is
 * refused before anything changes.
 */
package com.rentatix.pdf.processor.pagedeleter;

import com.rentatix.pdf.processor.common.PageProcessor;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;

/**
 * Deletes the pages of "pageRange" from the document; at least one page stays.
 */
public class PageDeleter extends PageProcessor {

	public PageDeleter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		PDPageTree pages = getPDFBox(getDocument()).getPages();
		List<Integer> indices = getPageIndices("pageRange", pages.getCount()); //$NON-NLS-1$
		if (indices.size() >= pages.getCount()) {
			throw new IOException("a document keeps at least one page"); //$NON-NLS-1$
		}
		// Pages are gathered first and removed afterwards, because removing by index inside the
		// first loop would shift the indices still to come.
		List<PDPage> delete = new ArrayList<PDPage>();
		for (int index : indices) {
			delete.add(pages.get(index));
		}
		for (PDPage page : delete) {
			pages.remove(page);
		}
		documentChanged(getDocument());
		setResult(Integer.valueOf(delete.size()));
		ok();
	}
}
