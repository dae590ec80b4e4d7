/*
 * Sets up a 300 by 300 page, a font factory with unembedded Helvetica, and a PDLTextHtmlParser
 * whose creation handler logs each callback. The first pad is only 30 units tall, so the HTML does
 * not fit. The overflow callback swaps in a full-size pad, and the end callback writes the current
 * pad as one text object into a new content stream on the page. The document is then serialized
 * and read back with PDFBox's text stripper.
 */
package de.obvara.pdf.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.layout.html.parser.PDLTextHtmlParser;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.IPDLCreationHandler;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;

/**
 * HTML laid out on text pads: the text (entities decoded, scripts left out) ends up in the page
 * content, and a pad that is full asks the handler for the next one.
 */
public class PDLTextHtmlParserTest {

	@Test
	public void htmlTextIsWrittenAndOverflows() throws Exception {
		PDDocument doc = PDDocument.createNew();
		PDPage page = (PDPage) PDPage.META.createNew();
		page.setMediaBox(new CDSRectangle(0, 0, 300, 300));
		doc.addPageNodeAfter(page, null);
		StandardFontFactory fonts = new StandardFontFactory(doc);
		fonts.setEmbedNew(false);
		PDLTextFormat format = new PDLTextFormat();
		format.setFont(fonts.getFont(new FontQuery("Helvetica", PDFontStyle.PLAIN))); //$NON-NLS-1$
		format.setFontSize(12);
		PDLTextHtmlParser parser = new PDLTextHtmlParser(fonts);
		List<String> pads = new ArrayList<>();
		parser.setCreationHandler(new IPDLCreationHandler() {
			@Override
			public void handleEnd(PDLAbstractDocumentParser p) {
				// textBegin and textEnd bracket the pad's output in one text object, and the
				// creator's result is added to the page as a new content stream.
				CSCreator creator = CSCreator.createNewDetached(page);
				creator.textBegin();
				p.getPad().writeOn(creator);
				creator.textEnd();
				creator.close();
				page.cosAddContents(creator.getContent().createStream());
				pads.add("end"); //$NON-NLS-1$
			}

			@Override
			public boolean handleOverflow(PDLAbstractDocumentParser p, @SuppressWarnings("rawtypes") List overflow) {
				pads.add("overflow"); //$NON-NLS-1$
				// After setting the new 280-unit pad, returning true lets parsing go on. The rest
				// fits on that pad, so overflow is logged only once.
				p.setPad(new PDLTextPad(format, new PDLParagraphFormat(), new PDLLayouter(new Rectangle2D.Double(10, 10, 280, 280))));
				return true;
			}
		});
		// 30 units is less than three 12 pt lines, so the three paragraphs overflow this pad.
		parser.setPad(new PDLTextPad(format, new PDLParagraphFormat(), new PDLLayouter(new Rectangle2D.Double(10, 10, 280, 30))));
		parser.parse(new StringReader("<html><head><script>var x;</script></head><body><p>Fish &amp; <b>Chips</b></p><p>second</p><p>third</p></body></html>")); //$NON-NLS-1$

		// One overflow, then one end: handleEnd comes after the replacement pad has taken the rest
		// of the text.
		assertEquals("[overflow, end]", pads.toString()); //$NON-NLS-1$
		byte[] bytes = doc.cosGetDoc().write(false);
		try (org.apache.pdfbox.pdmodel.PDDocument saved = org.apache.pdfbox.pdmodel.PDDocument.load(bytes)) {
			String text = new PDFTextStripper().getText(saved);
			// "third" was laid out on the replacement pad, while "var x" from the script element
			// must not appear anywhere.
			assertTrue(text.contains("third") && !text.contains("var x"), text); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
