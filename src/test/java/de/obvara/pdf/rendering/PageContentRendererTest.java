/*
 * Draws a 200 by 100 PDFBox page holding one filled 50 by 50 square at its origin, then reopens it
 * with this library. It renders the page through PageContentRenderer into a white AWT image via
 * CwtAwtGraphicsContext, and pixel colours show where the square landed.
 */
package de.obvara.pdf.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.tools.locator.ByteArrayLocator;

/**
 * The page content renderer draws the page in the page's user space of the graphics context
 * (here flipped to device space, y down).
 */
public class PageContentRendererTest {

	@Test
	public void rectangleLandsWhereTheTransformPutsIt() throws Exception {
		byte[] bytes;
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage(new PDRectangle(200, 100));
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.addRect(0, 0, 50, 50);
				cs.fill();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			bytes = out.toByteArray();
		}
		PDDocument pd = PDDocument.createFromCos(COSDocument.createFromBytes(bytes, new ByteArrayLocator(bytes, "t.pdf"), null));
		PDPage page = pd.getPageTree().getFirstPage();
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		// The background is painted white first, so unpainted pixels read as 0xffffffff.
		g.fillRect(0, 0, 200, 100);
		CwtAwtGraphicsContext gc = new CwtAwtGraphicsContext(g);
		// The matrix [1 0 0 -1 0 100] maps y to 100 - y, so page y 0..50 becomes image rows
		// 50..100.
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, 100);
		gc.setTransform(at);
		new PageContentRenderer().renderPage(page, new HashMap<>(), gc);
		// the filled square is at the bottom left of the page
		assertEquals(0xff000000, image.getRGB(10, 90));
		// Pixel (10,10) is at page y 90, above the square, so it stays white; (150,90) lies past
		// the square's right edge at x 50.
		assertEquals(0xffffffff, image.getRGB(10, 10));
		assertEquals(0xffffffff, image.getRGB(150, 90));
	}
}
