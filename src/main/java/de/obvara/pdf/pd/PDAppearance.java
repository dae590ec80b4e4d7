package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An appearance dictionary (/AP): normal, rollover and down appearances, each a form or a
 * dictionary of forms by state.
 */
public class PDAppearance extends PDObject {

	public static final COSName DK_N = COSName.constant("N"); //$NON-NLS-1$

	public static final COSName DK_R = COSName.constant("R"); //$NON-NLS-1$

	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	/**
	 * Only a dictionary is given this class.
	 */
	public static final COSBasedObject.MetaClass META = new COSBasedObject.MetaClass<PDAppearance>(PDAppearance.class, PDAppearance::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDAppearance(COSObject object) {
		super(object);
	}

	/**
	 * The form for a kind and state (a null state takes the form itself, or the only form).
	 */
	protected PDForm getAppearance(COSName kind, COSName state) {
		COSObject entry = cosGetField(kind);
		// A single stream serves every state of this kind.
		if (entry.asStream() != null) {
			return (PDForm) PDForm.META.createFromCos(entry);
		}
		COSDictionary states = entry.asDictionary();
		if (states == null) {
			return null;
		}
		// With no state given, the form is taken only when it is unambiguous. Zero states, or two
		// or more (e.g. /On and /Off), give null.
		if (state == null) {
			if (states.size() != 1) {
				return null;
			}
			return (PDForm) PDForm.META.createFromCos(states.iterator().next());
		}
		return (PDForm) PDForm.META.createFromCos(states.get(state));
	}

	/**
	 * The states of a kind (the keys of its state dictionary); empty when there are none.
	 */
	public java.util.Set<COSName> getAppearanceStates(COSName kind) {
		COSDictionary states = cosGetField(kind).asDictionary();
		// With no state dictionary (absent, or a single stream) the caller gets a new empty
		// HashSet.
		return states == null ? new java.util.HashSet<>() : states.keySet();
	}

	public PDForm getDownAppearance(COSName state) {
		return getAppearance(DK_D, state);
	}

	public PDForm getNormalAppearance(COSName state) {
		return getAppearance(DK_N, state);
	}

	public PDForm getRolloverAppearance(COSName state) {
		return getAppearance(DK_R, state);
	}

	/**
	 * Whether a normal appearance is defined.
	 */
	public boolean isDefined() {
		// Only /N counts; an appearance with just /R or /D is not defined.
		return !cosGetField(DK_N).isNull();
	}
}
