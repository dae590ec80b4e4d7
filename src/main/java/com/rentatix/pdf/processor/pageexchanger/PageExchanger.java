/*
 * Replaces a range of the document's pages with copies of a range of a source PDF's pages, taking
 * the source as an open document or as a locator opened here. Copies come from PageImporter.copy
 * with a cloner bound to the target and are set in before the first replaced page; the result is
 * the number inserted.
 */
package com.rentatix.pdf.processor.pageexchanger;

import com.rentatix.pdf.processor.common.PageProcessor;
import com.rentatix.pdf.processor.pageimporter.PageImporter;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;

/**
 * Replaces the pages of "document.pageRange" by the pages of "sourceDocument.pageRange" of the
 * source ("sourceDocument": a document or a locator); the new pages take the place of the first
 * replaced one.
 */
public class PageExchanger extends PageProcessor {

	public PageExchanger(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		Object source = getArgs().get("sourceDocument"); //$NON-NLS-1$
		PDDocument sourceDoc;
		// Only a source opened here from a locator is closed in the finally block; a document
		// passed in is left open for its owner.
		boolean close = false;
		if (source instanceof IDocument) {
			sourceDoc = (PDDocument) ((IDocument) source).getImpl();
		} else if (source instanceof ILocator) {
			sourceDoc = PDDocument.createFromLocator((ILocator) source);
			close = true;
		} else {
			throw new IOException("no source document"); //$NON-NLS-1$
		}
		try {
			org.apache.pdfbox.pdmodel.PDDocument target = getPDFBox(getDocument());
			org.apache.pdfbox.pdmodel.PDDocument from = sourceDoc.cosGetDoc().cosGetPDFBox();
			PDPageTree pages = target.getPages();
			List<Integer> replaced = getPageIndices("document.pageRange", pages.getCount()); //$NON-NLS-1$
			List<Integer> inserted = getPageIndices("sourceDocument.pageRange", from.getNumberOfPages()); //$NON-NLS-1$
			if (replaced.isEmpty() || inserted.isEmpty()) {
				throw new IOException("no pages to exchange"); //$NON-NLS-1$
			}
			List<PDPage> old = new ArrayList<PDPage>();
			for (int index : replaced) {
				old.add(pages.get(index));
			}
			PDFCloneUtility cloner = new PDFCloneUtility(target);
			PDPage reference = old.get(0);
			List<PDPage> sourcePages = new ArrayList<PDPage>();
			for (int index : inserted) {
				sourcePages.add(from.getPage(index));
			}
			for (PDPage sourcePage : sourcePages) {
				PDPage copy = PageImporter.copy(cloner, sourcePage);
				// Every copy goes before the same first replaced page, so source order is kept:
				// copies A and B put before page R give A, B, R.
				pages.insertBefore(copy, reference);
			}
			// Old pages are removed only after inserting, since the first of them is the insertion
			// reference and must still be in the tree.
			for (PDPage page : old) {
				pages.remove(page);
			}
			documentChanged(getDocument());
			setResult(Integer.valueOf(inserted.size()));
		} finally {
			if (close) {
				sourceDoc.close();
			}
		}
		ok();
	}
}
