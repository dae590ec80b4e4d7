package de.obvara.pdf.layout.element;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDImage;
import de.obvara.tools.locator.ILocator;

import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import javax.imageio.ImageIO;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * An image to lay out: read from a locator (any format ImageIO reads), turned into an image
 * XObject of the document it is written into (JPEG data is kept as it is).
 */
public class PDLImage {

	private byte[] data;

	private BufferedImage image;

	/**
	 * One XObject per target document, keyed by identity. The map is cleared whenever the source
	 * changes.
	 */
	private final Map<COSDocument, PDImage> xobjects = new IdentityHashMap<>();

	/**
	 * The image as AWT image, or null without a source.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * The height in pixels (0 without a source).
	 */
	public int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	/**
	 * The width in pixels (0 without a source).
	 */
	public int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	/**
	 * The image XObject of this image in <code>doc</code> (created once per document).
	 */
	public synchronized PDImage getXObject(COSDocument doc) throws IOException {
		// Synchronized so one document never gets two XObjects for the same image.
		PDImage result = xobjects.get(doc);
		if (result == null) {
			if (image == null) {
				throw new IOException("image has no source"); //$NON-NLS-1$
			}
			org.apache.pdfbox.pdmodel.PDDocument boxDoc = doc.cosGetPDFBox();
			PDImageXObject xobject;
			// JPEG bytes are embedded as they are, without recompression. Any other format is
			// stored losslessly from the decoded image.
			if (isJPEG(data)) {
				xobject = JPEGFactory.createFromByteArray(boxDoc, data);
			} else {
				xobject = LosslessFactory.createFromImage(boxDoc, image);
			}
			result = (PDImage) PDImage.META.createFromCos(COSObject.wrap(xobject.getCOSObject()));
			xobjects.put(doc, result);
		}
		return result;
	}

	private static boolean isJPEG(byte[] bytes) {
		// Checks only the JPEG start marker FF D8, and needs more than two bytes.
		return bytes != null && bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
	}

	/**
	 * Read the image from <code>locator</code>.
	 */
	public void setSource(ILocator locator) throws PDLParseException {
		try (InputStream in = locator.getInputStream()) {
			if (in == null) {
				throw new PDLParseException("no image data: " + locator.getFullName()); //$NON-NLS-1$
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			byte[] bytes = out.toByteArray();
			// Decoded before any field changes, so a failed read leaves the previous image in
			// place.
			BufferedImage read = ImageIO.read(new ByteArrayInputStream(bytes));
			if (read == null) {
				throw new PDLParseException("unknown image format: " + locator.getFullName()); //$NON-NLS-1$
			}
			data = bytes;
			image = read;
			// XObjects made from the old image no longer match the new data.
			xobjects.clear();
		} catch (IOException e) {
			throw new PDLParseException(e);
		}
	}

	/**
	 * Paint the image into <code>rect</code> of the content <code>creator</code> writes.
	 */
	public void writeOn(CSCreator creator, Rectangle2D rect) throws IOException {
		COSDocument doc = creator.getDoc();
		if (doc == null) {
			throw new IOException("no document to write the image into"); //$NON-NLS-1$
		}
		writeOn(creator, doc, rect);
	}

	/**
	 * Paint the image into <code>rect</code> (user space of <code>creator</code>'s content) of a
	 * content for <code>doc</code>.
	 */
	public void writeOn(CSCreator creator, COSDocument doc, Rectangle2D rect) throws IOException {
		PDImage xobject = getXObject(doc);
		// The state is saved and restored around the transform, so later content keeps the old
		// matrix.
		creator.saveState();
		// An image XObject fills the unit square, so it is scaled by the size of rect and moved to
		// its origin. For example, rect (10, 20, 100, 50) gives [100 0 0 50 10 20].
		AffineTransform at = new AffineTransform(rect.getWidth(), 0, 0, rect.getHeight(), rect.getX(), rect.getY());
		creator.transform(at);
		creator.doXObject(xobject);
		creator.restoreState();
	}
}
