/*
 * Types a /Subtype /Link annotation and reads or writes its /Dest entry as a PDDestination,
 * leaving the concrete destination kind to PDDestination.META.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A link annotation: a destination (/Dest) or an action.
 */
public class PDLinkAnnotation extends PDAnnotation {

	public static final COSName CN_Subtype_Link = COSName.constant("Link"); //$NON-NLS-1$

	public static final COSName DK_Dest = COSName.constant("Dest"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new AnnotationMetaClass(PDLinkAnnotation.class, PDLinkAnnotation::new);

	protected PDLinkAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		// New link annotations get this /Subtype during setup from scratch.
		return CN_Subtype_Link;
	}

	/**
	 * The destination (/Dest), or null.
	 */
	public PDDestination getDestination() {
		return (PDDestination) PDDestination.META.createFromCos(cosGetField(DK_Dest));
	}

	/**
	 * Sets the destination.
	 */
	public void setDestination(PDDestination destination) {
		// Passes null when no destination is given, else the destination's underlying COS object.
		cosSetField(DK_Dest, destination == null ? null : destination.cosGetObject());
	}
}
