/*
 * Wraps a file attachment annotation whose expected /Subtype is FileAttachment, and resolves its
 * /FS entry into a file specification given as a string or a dictionary.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A file attachment annotation.
 */
public class PDFileAttachmentAnnotation extends PDMarkupAnnotation {

	public static final COSName CN_Subtype_FileAttachment = COSName.constant("FileAttachment"); //$NON-NLS-1$

	public static final COSName DK_FS = COSName.constant("FS"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new AnnotationMetaClass(PDFileAttachmentAnnotation.class,
			PDFileAttachmentAnnotation::new);

	protected PDFileAttachmentAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_FileAttachment;
	}

	/**
	 * The attached file, or null.
	 */
	public PDFileSpecification getFileSpecification() {
		// Gives null when /FS is neither a dictionary nor a string, because the specification's
		// meta class rejects other objects.
		return (PDFileSpecification) PDFileSpecification.META.createFromCos(cosGetField(DK_FS));
	}
}
