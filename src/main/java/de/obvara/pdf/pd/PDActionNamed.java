package de.obvara.pdf.pd;


import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The action /Named.
 */
public class PDActionNamed extends PDAction {

	public static final COSName CN_ActionType_Named = COSName.constant("Named"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDActionNamed.class, PDActionNamed::new);

	protected PDActionNamed(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		// Written to /S when a Named action is created from scratch.
		return CN_ActionType_Named;
	}

	public static final COSName DK_N = COSName.constant("N"); //$NON-NLS-1$

	/**
	 * The name of the action (/N), or null.
	 */
	public COSName cosGetName() {
		// A /N that is missing or not a name gives null.
		return cosGetField(DK_N).asName();
	}

	/**
	 * Sets the name.
	 */
	public void cosSetName(COSName name) {
		// A null name is passed through and removes /N.
		cosSetField(DK_N, name);
	}
}
