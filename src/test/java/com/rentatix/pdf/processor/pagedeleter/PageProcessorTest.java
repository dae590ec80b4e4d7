/*
 * Runs the page deleter and page rotator by factory id with "document" and "pageRange" args on a
 * four-page PDF, whose pages have widths 100, 200, 300 and 400 so each surviving page can be
 * recognised. One test deletes two pages and rotates the last one twice. The other checks that
 * deleting every page is refused and leaves the document unchanged.
 */
package com.rentatix.pdf.processor.pagedeleter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

/**
 * Page wizards: the page processors run through their factory ids with "document" and
 * "pageRange" args, the way JSSDoc.deletePages and the rotate menu call them.
 */
class PageProcessorTest {

	/**
	 * Builds the pages through PDFBox under a framework PDDocument and wraps it as a document by
	 * type id, with null as the second argument.
	 */
	private static IDocument fourPages() throws Exception {
		PDDocument doc = PDDocument.createNew();
		org.apache.pdfbox.pdmodel.PDDocument box = doc.cosGetDoc().cosGetPDFBox();
		for (float width : new float[] { 100, 200, 300, 400 }) {
			box.addPage(new PDPage(new PDRectangle(width, 500)));
		}
		return (IDocument) DocumentTools.createFromImpl("com.rentatix.document.pdf.PDFDocumentType", null, doc); //$NON-NLS-1$
	}

	private static org.apache.pdfbox.pdmodel.PDDocument box(IDocument document) {
		return ((PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox();
	}

	@Test
	void deleteAndRotateChosenPages() throws Exception {
		IDocument document = fourPages();
		IArgs args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		// Ranges are 0 based, so "1-2" selects the second and third pages (widths 200 and 300).
		// The pages of widths 100 and 400 remain, which the width checks below confirm.
		args.put("pageRange", "1-2"); //$NON-NLS-1$ //$NON-NLS-2$
		FunctorTools.perform("com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory", args); //$NON-NLS-1$
		assertEquals(2, box(document).getNumberOfPages());
		assertEquals(100f, box(document).getPage(0).getMediaBox().getWidth());
		assertEquals(400f, box(document).getPage(1).getMediaBox().getWidth());
		// The deletion must mark the document as modified.
		assertTrue(((PDDocument) document.getImpl()).isDirty());

		args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		// After the deletion "last" means index 1, the page of width 400.
		args.put("pageRange", "last"); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("rotateAngle", Integer.valueOf(270)); //$NON-NLS-1$
		args.put("rotateMode", "relative"); //$NON-NLS-1$ //$NON-NLS-2$
		FunctorTools.perform("com.rentatix.pdf.processor.pagerotator.PageRotatorFactory", args); //$NON-NLS-1$
		// The same args run twice with a relative 270 degrees: 270 + 270 = 540, which is 180
		// modulo 360. Page 0 is not in the range and stays at 0.
		FunctorTools.perform("com.rentatix.pdf.processor.pagerotator.PageRotatorFactory", args); //$NON-NLS-1$
		assertEquals(0, box(document).getPage(0).getRotation());
		assertEquals(180, box(document).getPage(1).getRotation());
	}

	@Test
	void deletingEveryPageIsRefused() throws Exception {
		IDocument document = fourPages();
		IArgs args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		// "all" would leave no page, so the deleter must fail and the document keeps all four
		// pages.
		args.put("pageRange", "all"); //$NON-NLS-1$ //$NON-NLS-2$
		assertThrows(FunctorExecutionException.class, () -> FunctorTools
				.perform("com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory", args)); //$NON-NLS-1$
		assertEquals(4, box(document).getNumberOfPages());
	}
}
