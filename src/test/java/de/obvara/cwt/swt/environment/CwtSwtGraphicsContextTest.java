/*
 * Prints a blank 100 x 50 image through CwtSwtGraphicsContext to GTK's "Print to File" printer,
 * with a transform that turns PDF points into printer pixels, moves to (300, 100) and rotates by
 * 90 degrees. It then renders the written PDF page and takes the bounding box of its dark pixels.
 * The test is skipped when there is no display or no such printer. GTK writes the file only while
 * its events are dispatched, so the test pumps the event loop until the file is complete.
 */
package de.obvara.cwt.swt.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;

import de.obvara.cwt.swt.image.CwtSwtImage;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An image drawn turned onto a printer (a page printed turned) keeps its size.
 */
class CwtSwtGraphicsContextTest {

	@Test
	void turnedImagePrintsAtItsSize(@TempDir Path dir) throws Exception {
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Display display = Display.getDefault();
		PrinterData data = null;
		for (PrinterData candidate : Printer.getPrinterList()) {
			// Keeps the last candidate with that exact name; data stays null when none matches.
			data = "Print to File".equals(candidate.name) ? candidate : data; //$NON-NLS-1$
		}
		Assumptions.assumeTrue(data != null, "needs GTK's Print to File"); //$NON-NLS-1$
		data.printToFile = true;
		Path file = dir.resolve("out.pdf"); //$NON-NLS-1$
		data.fileName = file.toString();
		Printer printer = new Printer(data);
		try {
			printer.startJob("turned"); //$NON-NLS-1$
			printer.startPage();
			GC gc = new GC(printer);
			CwtSwtGraphicsContext context = new CwtSwtGraphicsContext(gc, printer);
			// points to printer pixels as the PDF printer sets it, then 100 x 50 turned by 90 degrees
			org.eclipse.swt.graphics.Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			AffineTransform t = AffineTransform.getTranslateInstance(trim.x, trim.y);
			// Scales from 72 points per inch to the printer's resolution on each axis, so the
			// translation and image size that follow are in points.
			t.scale(printer.getDPI().x / 72.0, printer.getDPI().y / 72.0);
			t.translate(300, 100);
			// The rotation applies first, so image point (x, y) lands at (300 - y, 100 + x) in
			// points: the 100 x 50 image covers x from 250 to 300 and y from 100 to 200.
			t.rotate(Math.PI / 2);
			context.setTransform(t);
			// A freshly built 24-bit ImageData has all-zero pixels, which these masks show as
			// black.
			context.drawImage(new CwtSwtImage(new ImageData(100, 50, 24, new PaletteData(0xff0000, 0xff00, 0xff))), 0,
					0);
			gc.dispose();
			printer.endPage();
			printer.endJob();
		} finally {
			printer.dispose();
		}
		// GTK writes the file from the event loop
		for (int i = 0; i < 200 && !(Files.exists(file)
				&& Files.readString(file, StandardCharsets.ISO_8859_1).contains("%%EOF")); i++) { //$NON-NLS-1$
			// Drains every pending event before each 50 ms sleep; at most 200 rounds, about 10
			// seconds, are spent waiting for the closing %%EOF.
			while (display.readAndDispatch()) {
				// dispatch
			}
			Thread.sleep(50);
		}
		try (PDDocument out = PDDocument.load(file.toFile())) {
			BufferedImage page = new PDFRenderer(out).renderImage(0);
			Rectangle black = new Rectangle();
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					// Only the lowest byte, blue, is tested: below 128 counts as dark, so the
					// white page is ignored.
					if ((page.getRGB(x, y) & 0xff) < 128) {
						// The box starts at the first dark pixel instead of growing from the
						// initial empty rectangle at (0, 0).
						black = black.isEmpty() ? new Rectangle(x, y, 1, 1) : black.union(new Rectangle(x, y, 1, 1));
					}
				}
			}
			// At the renderer's default scale one pixel is one point, so the turned image is 50
			// wide and 100 high at (250, 100).
			assertEquals(new Rectangle(250, 100, 50, 100), black);
		}
	}
}
