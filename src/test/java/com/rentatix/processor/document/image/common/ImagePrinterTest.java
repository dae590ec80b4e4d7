package com.rentatix.processor.document.image.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.rentatix.document.image.ImageDocumentType;
import com.rentatix.document.image.ImageFileContainer;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;

/**
 * The image printer made by its factory for an image document prints one image per
 * page as the print system asks for them (here into an image instead of a printer), fitted to the
 * imageable area, in reverse order when asked, and ends after the last page.
 */
class ImagePrinterTest {

	/**
	 * A solid 20 by 20 image, so any pixel inside the printed image has its color.
	 */
	private static BufferedImage image(Color color) {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 20, 20);
		g.dispose();
		return image;
	}

	/**
	 * Prints one page onto a sheet the size of the page format and samples one pixel 100 pt into
	 * the imageable area; the mask drops the alpha byte getRGB returns.
	 */
	private static int printPage(ImagePrinter printer, PageFormat format, int index, int[] rgb) {
		BufferedImage sheet = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = sheet.createGraphics();
		try {
			int result = printer.print(g, format, index);
			// the 20 pt image is fitted to the imageable area (scale when "always"): 100 pt in is the image
			rgb[0] = sheet.getRGB((int) format.getImageableX() + 100, (int) format.getImageableY() + 100)
					& 0xffffff;
			return result;
		} finally {
			g.dispose();
		}
	}

	@Test
	void printsImagesPageByPageInReverse() throws Exception {
		// The locator has no bytes; the container holds the images, red first and blue second.
		IDocument document = new ImageDocumentType().createFromImpl(
				new ByteArrayLocator(new byte[0], "scan", "png"),
				new ImageFileContainer(List.of(image(Color.RED), image(Color.BLUE)), "png"));
		ImagePrinter printer = (ImagePrinter) new ImagePrinterFactory()
				.createInstance(Args.createNamed("document", document));
		printer.setFirstPage(0);
		printer.setLastPage(-1);
		printer.setReverse(true);
		// With first page 0 and last page -1, both images count as pages.
		assertEquals(2, printer.getNumberOfPages());

		PageFormat format = new PageFormat();
		int[] rgb = new int[1];
		// Reverse order: page index 0 prints the last image, blue.
		assertEquals(Printable.PAGE_EXISTS, printPage(printer, format, 0, rgb));
		assertEquals(0x0000ff, rgb[0]);
		// the print system may ask for a page again
		assertEquals(Printable.PAGE_EXISTS, printPage(printer, format, 0, rgb));
		assertEquals(0x0000ff, rgb[0]);
		assertEquals(Printable.PAGE_EXISTS, printPage(printer, format, 1, rgb));
		assertEquals(0xff0000, rgb[0]);
		// Past the last page the printer must answer NO_SUCH_PAGE so the print job ends.
		assertEquals(Printable.NO_SUCH_PAGE, printPage(printer, format, 2, rgb));
	}
}
