/*
 * Copies the selected pages into a fresh PDFBox document, saves it to bytes and wraps those bytes
 * as a new PDF document with a transient locator, which becomes the result. Optional deletion of
 * the originals happens only after the bytes are saved, so the export still holds those pages.
 */
package com.rentatix.pdf.processor.pageexporter;

import com.rentatix.pdf.processor.common.PageProcessor;
import com.rentatix.pdf.processor.pageimporter.PageImporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.viewer.common.ViewerTools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;

/**
 * Copies the pages of "pageRange" into a new PDF document (shown in a viewer, unless
 * "silent"); with "deleteAfterExtract" they are removed from the document. The new document is
 * the result.
 */
public class PageExporter extends PageProcessor {

	public PageExporter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		PDPageTree pages = getPDFBox(getDocument()).getPages();
		List<Integer> indices = getPageIndices("pageRange", pages.getCount()); //$NON-NLS-1$
		byte[] bytes;
		// The temporary document is closed by try-with-resources once its bytes are taken; only
		// the byte array outlives it.
		try (org.apache.pdfbox.pdmodel.PDDocument target = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDFCloneUtility cloner = new PDFCloneUtility(target);
			for (int index : indices) {
				target.addPage(PageImporter.copy(cloner, pages.get(index)));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			target.save(out);
			bytes = out.toByteArray();
		}
		String name = getDocument().getLocator() == null ? "pages" : getDocument().getLocator().getLocalName(); //$NON-NLS-1$
		int dot = name.lastIndexOf('.');
		// The name drops its last extension and gains "-pages": "letter.pdf" becomes
		// "letter-pages"; because dot must be above 0, ".pdf" keeps its whole name and gives
		// ".pdf-pages".
		TransientLocator locator = new TransientLocator((dot > 0 ? name.substring(0, dot) : name) + "-pages", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
		PDDocument exported = PDDocument.createFromCos(COSDocument.createFromBytes(bytes, locator, null));
		IDocument result = DocumentTools.createFromImpl("com.rentatix.document.pdf.PDFDocumentType", locator, exported); //$NON-NLS-1$
		// Deletion is skipped when the range covers every page, so the document keeps at least
		// one; pages are gathered before removal so the indices stay valid.
		if (ArgTools.getBool(getArgs(), "deleteAfterExtract", false) && indices.size() < pages.getCount()) { //$NON-NLS-1$
			List<PDPage> delete = new ArrayList<PDPage>();
			for (int index : indices) {
				delete.add(pages.get(index));
			}
			for (PDPage page : delete) {
				pages.remove(page);
			}
			documentChanged(getDocument());
		}
		// Without "silent" the new document is opened in a viewer before it is set as the result.
		if (!ArgTools.getBool(getArgs(), "silent", false)) { //$NON-NLS-1$
			ViewerTools.open(result);
		}
		setResult(result);
		ok();
	}
}
