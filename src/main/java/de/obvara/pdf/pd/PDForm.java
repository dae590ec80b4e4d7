/*
 * Wraps a form XObject stream, expected to carry /Type XObject and /Subtype Form. New instances
 * start as empty streams, and initializeFromScratch then adds a zero bounding box. The content is
 * read either as decoded bytes or parsed through CSContent. /Matrix and /Resources supply the
 * transform and the named resources that content is drawn with.
 */
package de.obvara.pdf.pd;

import java.awt.geom.AffineTransform;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A form XObject: a content stream with bounding box, matrix and resources.
 */
public class PDForm extends PDObject {

	public static final COSName CN_Type_XObject = COSName.constant("XObject"); //$NON-NLS-1$

	public static final COSName CN_Subtype_Form = COSName.constant("Form"); //$NON-NLS-1$

	public static final COSName DK_BBox = COSName.constant("BBox"); //$NON-NLS-1$

	public static final COSName DK_Matrix = COSName.constant("Matrix"); //$NON-NLS-1$

	public static final COSName DK_Resources = COSName.constant("Resources"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDForm>(PDForm.class, PDForm::new) {
		@Override
		protected COSObject doCreateCOSObject() {
			return COSStream.create();
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asStream() == null ? null : this;
		}
	};

	protected PDForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Form;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_XObject;
	}

	/**
	 * The bounding box, or null.
	 */
	public CDSRectangle getBoundingBox() {
		return CDSRectangle.createFromCOS(cosGetField(DK_BBox));
	}

	/**
	 * The content bytes, decoded.
	 */
	public byte[] getBytes() {
		return cosGetStream().getDecodedBytes();
	}

	/**
	 * The form matrix (identity when missing).
	 */
	public AffineTransform getMatrix() {
		COSArray matrix = cosGetField(DK_Matrix).asArray();
		// Fewer than six elements cannot fill an affine matrix, so the identity is used instead.
		if (matrix == null || matrix.size() < 6) {
			return new AffineTransform();
		}
		float[] m = matrix.toFloatArray();
		// PDF order [a b c d e f] maps directly onto the AffineTransform constructor, e.g. [2 0 0
		// 2 10 20] scales by 2 and then shifts by (10, 20).
		return new AffineTransform(m[0], m[1], m[2], m[3], m[4], m[5]);
	}

	/**
	 * The content of the form.
	 */
	public CSContent getContentStream() {
		return CSContent.createFromCos(cosGetObject());
	}

	/**
	 * The resources, or null.
	 */
	public PDResources getResources() {
		return (PDResources) PDResources.META.createFromCos(cosGetField(DK_Resources));
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// A [0 0 0 0] box keeps the required /BBox entry present until setBoundingBox replaces it;
		// the inherited initialization runs first.
		cosSetField(DK_BBox, COSArray.createWith(0, 0, 0, 0));
	}

	/**
	 * Sets the bounding box.
	 */
	public void setBoundingBox(CDSRectangle box) {
		// Null removes /BBox, leaving the form without the box that initializeFromScratch puts in
		// place.
		cosSetField(DK_BBox, box == null ? null : box.cosGetArray());
	}

	/**
	 * Sets the content bytes.
	 */
	public void setBytes(byte[] bytes) {
		cosGetStream().setDecodedBytes(bytes);
	}

	/**
	 * Sets the resources.
	 */
	public void setResources(PDResources resources) {
		cosSetField(DK_Resources, resources == null ? null : resources.cosGetObject());
	}
}
