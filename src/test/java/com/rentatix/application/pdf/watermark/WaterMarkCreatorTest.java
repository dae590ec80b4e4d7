/*
 * Creates a new two-page PDF document and marks it twice with the watermark creator. It checks
 * that only the first call reports a change, that the document counts as changed, and that the
 * text of each page, with whitespace stripped, contains the watermark text.
 */
package com.rentatix.application.pdf.watermark;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.document.pdf.PDFDocumentType;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;

import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * Unlicensed changes watermark every page once (licence rule).
 */
class WaterMarkCreatorTest {

	@Test
	void marksEveryPageOnce() throws Exception {
		IDocument document = new PDFDocumentType().createNew(Args.createNamed("pageCount", Integer.valueOf(2)));
		assertTrue(WaterMarkCreator.get().doMark(document));
		// The false result shows that marking an already marked document adds nothing.
		assertFalse(WaterMarkCreator.get().doMark(document));
		assertTrue(document.isChanged());
		org.apache.pdfbox.pdmodel.PDDocument pdfbox = ((PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox();
		PDFTextStripper stripper = new PDFTextStripper();
		for (int page = 1; page <= 2; page++) {
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			// Setting the start and end page to the same number extracts one page at a time.
			// Whitespace is removed because the extracted text may space or break the watermark
			// differently from getText.
			assertTrue(stripper.getText(pdfbox).replaceAll("\\s", "").contains(WaterMarkCreator.get().getText()), "page " + page);
		}
	}
}
