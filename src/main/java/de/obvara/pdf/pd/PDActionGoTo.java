/*
 * Wraps a /GoTo action dictionary and reads and writes its /D destination as a PDDestination. META
 * builds instances through ActionMetaClass with the protected constructor, and
 * cosGetExpectedActionType tells the base PDAction which /S name this class stands for.
 */
package de.obvara.pdf.pd;


import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /GoTo.
 */
public class PDActionGoTo extends PDAction {

	public static final COSName CN_ActionType_GoTo = COSName.constant("GoTo"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionGoTo.class, PDActionGoTo::new);

	protected PDActionGoTo(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_GoTo;
	}

	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	/**
	 * The destination (/D), or null.
	 */
	public PDDestination getDestination() {
		// PDDestination.META decides from the raw /D value whether a destination object is built,
		// so the cast relies on it yielding a PDDestination or null.
		return (PDDestination) PDDestination.META.createFromCos(cosGetField(DK_D));
	}

	/**
	 * Sets the destination.
	 */
	public void setDestination(PDDestination destination) {
		// A null argument stores null under /D; otherwise the destination's own COS object is
		// stored.
		cosSetField(DK_D, destination == null ? null : destination.cosGetObject());
	}
}
