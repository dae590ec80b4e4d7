/*
 * Views an image XObject stream through typed accessors for its size, bit depth, color space and
 * mask flag, and hands pixel decoding to PDFBox. META makes a new instance on a fresh COS stream
 * and, when typing existing objects, accepts only streams. The inherited setup then gives a new
 * stream /Type /XObject and /Subtype /Image from the two expected-name overrides.
 */
package de.obvara.pdf.pd;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * An image XObject. Decoding to pixels is PDFBox's.
 */
public class PDImage extends PDObject {

	public static final COSName CN_Subtype_Image = COSName.constant("Image"); //$NON-NLS-1$

	public static final COSName DK_BitsPerComponent = COSName.constant("BitsPerComponent"); //$NON-NLS-1$

	public static final COSName DK_ColorSpace = COSName.constant("ColorSpace"); //$NON-NLS-1$

	public static final COSName DK_Height = COSName.constant("Height"); //$NON-NLS-1$

	public static final COSName DK_ImageMask = COSName.constant("ImageMask"); //$NON-NLS-1$

	public static final COSName DK_Width = COSName.constant("Width"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDImage>(PDImage.class, PDImage::new) {
		@Override
		protected COSObject doCreateCOSObject() {
			return COSStream.create();
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			// Only streams are typed as images; any other object gives null.
			return object.asStream() == null ? null : this;
		}
	};

	protected PDImage(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Image;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return PDForm.CN_Type_XObject;
	}

	public int getBitsPerComponent() {
		// A missing /BitsPerComponent reads as 8.
		return getFieldInt(DK_BitsPerComponent, 8);
	}

	/**
	 * The color space, or null.
	 */
	public PDColorSpace getColorSpace() {
		return (PDColorSpace) PDColorSpace.META.createFromCos(cosGetField(DK_ColorSpace));
	}

	public int getHeight() {
		COSNumber value = cosGetField(DK_Height).asNumber();
		// A missing or non-numeric /Height gives 0, so callers must read 0 as an unknown size;
		// getWidth does the same for /Width.
		return value == null ? 0 : value.intValue();
	}

	public int getWidth() {
		COSNumber value = cosGetField(DK_Width).asNumber();
		return value == null ? 0 : value.intValue();
	}

	public boolean isImageMask() {
		return getFieldBoolean(DK_ImageMask, false);
	}

	/**
	 * The decoded image (in sRGB, with its soft mask applied).
	 */
	public BufferedImage toBufferedImage() throws IOException {
		// Wraps the underlying stream in a PDFBox PDStream and builds the XObject with no
		// resources before decoding.
		return new PDImageXObject(new PDStream(cosGetStream().cosGetStream()), null).getImage();
	}
}
