package de.obvara.pdf.pd;

import java.io.File;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /Launch.
 */
public class PDActionLaunch extends PDAction {

	public static final COSName CN_ActionType_Launch = COSName.constant("Launch"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionLaunch.class, PDActionLaunch::new);

	protected PDActionLaunch(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		// Written to /S when a Launch action is created from scratch.
		return CN_ActionType_Launch;
	}

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	/**
	 * The file to launch (/F) as platform file, or null.
	 */
	public File getFile() {
		return PDFileSpecification.toFile(cosGetField(DK_F));
	}

	/**
	 * Sets the file.
	 */
	public void setFile(PDFileSpecification file) {
		// Passing null removes /F.
		cosSetField(DK_F, file == null ? null : file.cosGetObject());
	}
}
