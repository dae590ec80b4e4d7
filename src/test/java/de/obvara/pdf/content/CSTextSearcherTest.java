package de.obvara.pdf.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

import de.obvara.pdf.content.text.CSTextExtractor;
import de.obvara.pdf.content.text.CSTextSearchHit;
import de.obvara.pdf.content.text.CSTextSearcher;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.locator.ByteArrayLocator;

/**
 * Interpreting page content through the device interpreter: the text shown is extracted line by
 * line and a search hit lies where the word is drawn.
 */
public class CSTextSearcherTest {

	@Test
	public void searchFindsWordAtItsPosition() throws Exception {
		byte[] bytes;
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				cs.newLineAtOffset(100, 700);
				cs.showText("Hello World");
				cs.newLineAtOffset(0, -20);
				cs.showText("second line");
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			bytes = out.toByteArray();
		}
		PDDocument pd = PDDocument.createFromCos(COSDocument.createFromBytes(bytes, new ByteArrayLocator(bytes, "t.pdf"), null));
		PDPage page = pd.getPageTree().getFirstPage();

		CSTextExtractor extractor = new CSTextExtractor();
		new CSDeviceBasedInterpreter(null, extractor).process(page.getContentStream(), page.getResources());
		assertEquals("Hello World\nsecond line", extractor.getContent());

		CSTextSearcher searcher = new CSTextSearcher();
		searcher.setSearchString("WORLD");
		new CSDeviceBasedInterpreter(null, searcher).process(page.getContentStream(), page.getResources());
		List<CSTextSearchHit> hits = searcher.getHits();
		assertEquals(1, hits.size());
		Rectangle2D rect = hits.get(0).getRect();
		assertTrue(rect.getMinX() > 120 && rect.getMaxX() < 170, rect.toString());
		assertTrue(rect.getMinY() < 700 && rect.getMaxY() > 700, rect.toString());
	}
}
