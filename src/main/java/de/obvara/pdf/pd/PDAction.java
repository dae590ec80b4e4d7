/*
 * Wraps an action dictionary and its /Next chain. The meta class reads /S and picks a matching
 * subclass, falling back to PDAction itself. /Next may hold a single action or an array of them.
 * addNext turns a single entry into an array once a second action is added, and getNext reads
 * either form back as a list.
 */
package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An action. The meta class chooses the subclass from the action type (/S); /Next holds one
 * action or an array of actions run after it.
 */
public class PDAction extends PDObject {

	public static final COSName CN_Type_Action = COSName.constant("Action"); //$NON-NLS-1$

	public static final COSName DK_S = COSName.constant("S"); //$NON-NLS-1$

	public static final COSName DK_Next = COSName.constant("Next"); //$NON-NLS-1$

	/**
	 * The meta class choosing the action class from /S.
	 */
	public static class ActionMetaClass extends COSBasedObject.MetaClass<COSBasedObject> {
		public ActionMetaClass(Class<?> instanceClass,
				java.util.function.Function<COSObject, ? extends COSBasedObject> constructor) {
			super(instanceClass, constructor);
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			// A missing or non-name /S gives null here, which none of the action type constants
			// match, so such dictionaries end up as plain PDAction.
			COSName type = dict.get(DK_S).asName();
			if (PDActionGoTo.CN_ActionType_GoTo.equals(type)) {
				return PDActionGoTo.META;
			}
			if (PDActionGoToR.CN_ActionType_GoToR.equals(type)) {
				return PDActionGoToR.META;
			}
			if (PDActionJavaScript.CN_ActionType_JavaScript.equals(type)) {
				return PDActionJavaScript.META;
			}
			if (PDActionLaunch.CN_ActionType_Launch.equals(type)) {
				return PDActionLaunch.META;
			}
			if (PDActionNamed.CN_ActionType_Named.equals(type)) {
				return PDActionNamed.META;
			}
			if (PDActionResetForm.CN_ActionType_ResetForm.equals(type)) {
				return PDActionResetForm.META;
			}
			if (PDActionSubmitForm.CN_ActionType_SubmitForm.equals(type)) {
				return PDActionSubmitForm.META;
			}
			if (PDActionURI.CN_ActionType_URI.equals(type)) {
				return PDActionURI.META;
			}
			return PDAction.META;
		}
	}

	public static final COSBasedObject.MetaClass META = new ActionMetaClass(PDAction.class, PDAction::new);

	protected PDAction(COSObject object) {
		super(object);
	}

	/**
	 * Appends an action to /Next.
	 */
	public void addNext(PDAction action) {
		// Three cases: /Next is empty, so the action is stored alone; it holds one action, e.g. A,
		// so adding B gives [A B]; or it is already an array, which is appended to.
		COSObject next = cosGetField(DK_Next);
		if (next.isNull()) {
			cosSetField(DK_Next, action.cosGetObject());
			return;
		}
		COSArray array = next.asArray();
		if (array == null) {
			array = COSArray.create();
			array.add(next);
			cosSetField(DK_Next, array);
		}
		// When /Next was already an array, the action is added to the array read from the field,
		// and the field is not set again.
		array.add(action.cosGetObject());
	}

	/**
	 * The action type (/S), or null.
	 */
	public COSName cosGetActionType() {
		return cosGetField(DK_S).asName();
	}

	/**
	 * The action type a new action gets, or null.
	 */
	protected COSName cosGetExpectedActionType() {
		return null;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Action;
	}

	/**
	 * The actions of /Next, in order.
	 */
	public List<PDAction> getNext() {
		List<PDAction> result = new ArrayList<>();
		COSObject next = cosGetField(DK_Next);
		// Entries for which createFromCos returns null are left out, so the list can be shorter
		// than the array.
		if (next.asArray() != null) {
			for (COSObject element : next.asArray()) {
				PDAction action = (PDAction) META.createFromCos(element);
				if (action != null) {
					result.add(action);
				}
			}
		} else {
			PDAction action = (PDAction) META.createFromCos(next);
			if (action != null) {
				result.add(action);
			}
		}
		return result;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// The base class returns null here, so a new plain action gets no /S; only subclasses that
		// override cosGetExpectedActionType write one.
		if (cosGetExpectedActionType() != null) {
			cosSetField(DK_S, cosGetExpectedActionType().copyShallow());
		}
	}

	/**
	 * Removes an action from /Next.
	 */
	public void removeNext(PDAction action) {
		COSObject next = cosGetField(DK_Next);
		if (next.asArray() != null) {
			// The array stays in /Next even when this removal leaves it empty or with one entry.
			next.asArray().remove(action.cosGetObject());
		} else if (next.equals(action.cosGetObject())) {
			cosRemoveField(DK_Next);
		}
	}
}
