package de.obvara.pdf.pd;

import java.io.File;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /GoToR.
 */
public class PDActionGoToR extends PDAction {

	public static final COSName CN_ActionType_GoToR = COSName.constant("GoToR"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionGoToR.class, PDActionGoToR::new);

	protected PDActionGoToR(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		// Written to /S when a GoToR action is created from scratch.
		return CN_ActionType_GoToR;
	}

	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_NewWindow = COSName.constant("NewWindow"); //$NON-NLS-1$

	/**
	 * The destination in the other file (/D), or null.
	 */
	public PDDestination getDestination() {
		return (PDDestination) PDDestination.META.createFromCos(cosGetField(DK_D));
	}

	/**
	 * The other file (/F) as platform file, or null.
	 */
	public File getFile() {
		// /F names the target file. When it cannot be turned into a platform file, the result is
		// null.
		return PDFileSpecification.toFile(cosGetField(DK_F));
	}

	/**
	 * Sets the destination.
	 */
	public void setDestination(PDDestination destination) {
		// Passing null removes /D; the destination is resolved in the other file, not this one.
		cosSetField(DK_D, destination == null ? null : destination.cosGetObject());
	}

	/**
	 * Sets the file.
	 */
	public void setFile(PDFileSpecification file) {
		// Passing null removes /F.
		cosSetField(DK_F, file == null ? null : file.cosGetObject());
	}
}
