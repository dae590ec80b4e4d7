/*
 * Wraps an additional-actions dictionary that maps trigger names to action dictionaries. Callers
 * pass one of the trigger constants to getAction or setAction, and getAction hands the stored
 * value to PDAction.META, so the concrete action class is chosen from the action's own content.
 * PDAnnotation reaches this class through its /AA entry.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An additional-actions dictionary (/AA): an action per trigger event.
 */
public class PDAdditionalActions extends PDObject {

	/**
	 * Trigger keys are plain names; nothing here checks that a trigger suits the object that holds
	 * the dictionary, and several of these names also appear as keys in other dictionaries.
	 */
	public static final COSName CN_trigger_E = COSName.constant("E"); //$NON-NLS-1$

	public static final COSName CN_trigger_X = COSName.constant("X"); //$NON-NLS-1$

	public static final COSName CN_trigger_D = COSName.constant("D"); //$NON-NLS-1$

	public static final COSName CN_trigger_U = COSName.constant("U"); //$NON-NLS-1$

	public static final COSName CN_trigger_Fo = COSName.constant("Fo"); //$NON-NLS-1$

	public static final COSName CN_trigger_Bl = COSName.constant("Bl"); //$NON-NLS-1$

	public static final COSName CN_trigger_PO = COSName.constant("PO"); //$NON-NLS-1$

	public static final COSName CN_trigger_PC = COSName.constant("PC"); //$NON-NLS-1$

	public static final COSName CN_trigger_PV = COSName.constant("PV"); //$NON-NLS-1$

	public static final COSName CN_trigger_PI = COSName.constant("PI"); //$NON-NLS-1$

	public static final COSName CN_trigger_K = COSName.constant("K"); //$NON-NLS-1$

	public static final COSName CN_trigger_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName CN_trigger_V = COSName.constant("V"); //$NON-NLS-1$

	public static final COSName CN_trigger_C = COSName.constant("C"); //$NON-NLS-1$

	public static final COSName CN_trigger_WC = COSName.constant("WC"); //$NON-NLS-1$

	public static final COSName CN_trigger_WS = COSName.constant("WS"); //$NON-NLS-1$

	public static final COSName CN_trigger_DS = COSName.constant("DS"); //$NON-NLS-1$

	public static final COSName CN_trigger_WP = COSName.constant("WP"); //$NON-NLS-1$

	public static final COSName CN_trigger_DP = COSName.constant("DP"); //$NON-NLS-1$

	/**
	 * Any dictionary is accepted as-is and anything else yields null, so a missing or malformed
	 * /AA entry reads as no additional actions rather than failing.
	 */
	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDAdditionalActions>(PDAdditionalActions.class,
			PDAdditionalActions::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDAdditionalActions(COSObject object) {
		super(object);
	}

	/**
	 * The action for a trigger, or null.
	 */
	public PDAction getAction(COSName trigger) {
		// Returns null when the trigger has no entry or its value is not recognised as an action
		// by PDAction.META.
		return (PDAction) PDAction.META.createFromCos(cosGetField(trigger));
	}

	/**
	 * Sets the action for a trigger (null removes it).
	 */
	public void setAction(COSName trigger, PDAction action) {
		// Storing null removes the trigger's entry; otherwise the action's own COS object is
		// stored under the trigger key.
		cosSetField(trigger, action == null ? null : action.cosGetObject());
	}
}
