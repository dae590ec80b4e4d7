/*
 * Builds small PDFs in memory with PDFBox and reopens the saved bytes through this library's
 * COSDocument and PDDocument. The page content is then run through CSDeviceBasedInterpreter, with
 * a text extractor or a searcher as the device. The first test uses a Helvetica text block. The
 * second builds a Type 3 font by hand with two different font matrices, to check that glyph boxes
 * are scaled through the matrix. A fresh device is created for each pass over the same content
 * stream.
 */
package de.obvara.pdf.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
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
		// The PDFBox document is closed here; only the saved bytes are used afterwards.
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				// Text starts at x 100 on baseline y 700; the second line is 20 units lower.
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
		// Reopens the saved bytes with this library's own model, with a ByteArrayLocator wrapping
		// the same bytes as the document's source.
		PDDocument pd = PDDocument.createFromCos(COSDocument.createFromBytes(bytes, new ByteArrayLocator(bytes, "t.pdf"), null));
		PDPage page = pd.getPageTree().getFirstPage();

		CSTextExtractor extractor = new CSTextExtractor();
		// The expected content puts a newline between the two shown strings, matching the second
		// Td that moves down to a new line.
		new CSDeviceBasedInterpreter(null, extractor).process(page.getContentStream(), page.getResources());
		assertEquals("Hello World\nsecond line", extractor.getContent());

		CSTextSearcher searcher = new CSTextSearcher();
		// The search string is upper case while the page shows World, so the match is expected to
		// ignore case.
		searcher.setSearchString("WORLD");
		new CSDeviceBasedInterpreter(null, searcher).process(page.getContentStream(), page.getResources());
		List<CSTextSearchHit> hits = searcher.getHits();
		assertEquals(1, hits.size());
		Rectangle2D rect = hits.get(0).getRect();
		// In 12 pt Helvetica, "Hello " is about 30.7 units wide and "World" about 31.3. The hit
		// therefore spans roughly x 130.7 to 162, inside 120..170, and the box straddles the 700
		// baseline.
		assertTrue(rect.getMinX() > 120 && rect.getMaxX() < 170, rect.toString());
		assertTrue(rect.getMinY() < 700 && rect.getMaxY() > 700, rect.toString());
	}

	@Test
	public void type3GlyphBoxesFollowTheFontMatrix() throws Exception {
		// glyphs 0.5 em wide, ascent 0.8 em, descent -0.2 em, in the usual and in another glyph space
		for (float unit : new float[] { 0.001f, 0.01f }) {
			byte[] bytes;
			try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
				org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
				doc.addPage(page);
				COSDictionary font = new COSDictionary();
				font.setItem(COSName.TYPE, COSName.FONT);
				font.setItem(COSName.SUBTYPE, COSName.TYPE3);
				COSArray matrix = new COSArray();
				// The font matrix [unit 0 0 unit 0 0] scales glyph space to text space by unit.
				for (float f : new float[] { unit, 0, 0, unit, 0, 0 }) {
					matrix.add(new COSFloat(f));
				}
				font.setItem(COSName.FONT_MATRIX, matrix);
				COSDictionary encoding = new COSDictionary();
				COSArray differences = new COSArray();
				// Differences maps code 97 to glyph a and 98 to b, so the string (ab) uses both
				// codes.
				differences.add(COSInteger.get(97));
				differences.add(COSName.getPDFName("a"));
				differences.add(COSName.getPDFName("b"));
				encoding.setItem(COSName.DIFFERENCES, differences);
				font.setItem(COSName.ENCODING, encoding);
				font.setInt(COSName.FIRST_CHAR, 97);
				font.setInt(COSName.LAST_CHAR, 98);
				COSArray widths = new COSArray();
				// A width of 0.5/unit in glyph space (500 for unit 0.001, 50 for 0.01) becomes 0.5
				// em after the matrix.
				widths.add(new COSFloat(0.5f / unit));
				widths.add(new COSFloat(0.5f / unit));
				font.setItem(COSName.WIDTHS, widths);
				// CharProcs stays empty, so there are no glyph procedures to paint; the test looks
				// only at the boxes the searcher reports.
				font.setItem(COSName.CHAR_PROCS, new COSDictionary());
				COSDictionary descriptor = new COSDictionary();
				descriptor.setItem(COSName.TYPE, COSName.FONT_DESC);
				// Ascent 0.8/unit and descent -0.2/unit become 0.8 and -0.2 em, which is 8 and -2
				// units at size 10.
				descriptor.setFloat(COSName.ASCENT, 0.8f / unit);
				descriptor.setFloat(COSName.DESCENT, -0.2f / unit);
				font.setItem(COSName.FONT_DESC, descriptor);
				PDResources resources = new PDResources();
				COSDictionary fonts = new COSDictionary();
				fonts.setItem(COSName.getPDFName("F1"), font);
				resources.getCOSObject().setItem(COSName.FONT, fonts);
				page.setResources(resources);
				PDStream content = new PDStream(doc);
				try (java.io.OutputStream out = content.createOutputStream()) {
					// Selects F1 at size 10, places the text at 100,700 and shows codes 97 and 98.
					out.write("BT /F1 10 Tf 100 700 Td (ab) Tj ET".getBytes("US-ASCII"));
				}
				page.setContents(content);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				doc.save(out);
				bytes = out.toByteArray();
			}
			PDDocument pd = PDDocument.createFromCos(COSDocument.createFromBytes(bytes, new ByteArrayLocator(bytes, "t.pdf"), null));
			PDPage page = pd.getPageTree().getFirstPage();
			CSTextSearcher searcher = new CSTextSearcher();
			searcher.setSearchString("ab");
			new CSDeviceBasedInterpreter(null, searcher).process(page.getContentStream(), page.getResources());
			List<CSTextSearchHit> hits = searcher.getHits();
			assertEquals(1, hits.size());
			Rectangle2D rect = hits.get(0).getRect();
			String message = unit + ": " + rect;
			// Two glyphs of 0.5 em at size 10 give 10 units, so x runs from 100 to 110.
			// Vertically, y runs from 700 - 2 = 698 to 700 + 8 = 708, the same for both units.
			assertEquals(100, rect.getMinX(), 0.01, message);
			assertEquals(110, rect.getMaxX(), 0.01, message);
			assertEquals(698, rect.getMinY(), 0.01, message);
			assertEquals(708, rect.getMaxY(), 0.01, message);
		}
	}
}
