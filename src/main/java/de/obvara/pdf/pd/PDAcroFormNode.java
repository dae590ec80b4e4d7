package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;

/**
 * A node of the form tree: the form itself or a field. The meta class chooses the field class
 * from the (inherited) field type.
 */
public abstract class PDAcroFormNode extends PDObject {

	public static final COSName DK_DA = COSName.constant("DA"); //$NON-NLS-1$

	public static final COSName DK_Q = COSName.constant("Q"); //$NON-NLS-1$

	/**
	 * The meta class choosing form or field class.
	 */
	public static class FormNodeMetaClass extends COSBasedObject.MetaClass<COSBasedObject> {
		public FormNodeMetaClass(Class<?> instanceClass,
				java.util.function.Function<COSObject, ? extends COSBasedObject> constructor) {
			super(instanceClass, constructor);
		}

		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			// A dictionary with /Fields and neither /Parent nor /T is the form root. A dictionary
			// that has /Fields plus /T or /Parent stays a field.
			if (dict.containsKey(PDAcroForm.DK_Fields) && !dict.containsKey(PDAcroFormField.DK_Parent)
					&& !dict.containsKey(PDAcroFormField.DK_T)) {
				return PDAcroForm.META;
			}
			// The field type may come from any ancestor. A chain with no /FT anywhere gives an
			// intermediate node, not a field class.
			COSName type = inheritedFieldType(dict);
			if (PDAcroFormField.CN_FT_Btn.equals(type)) {
				return PDAFButtonField.META;
			}
			if (PDAcroFormField.CN_FT_Ch.equals(type)) {
				return PDAFChoiceField.META;
			}
			if (PDAcroFormField.CN_FT_Sig.equals(type)) {
				return PDAFSignatureField.META;
			}
			if (PDAcroFormField.CN_FT_Tx.equals(type)) {
				return PDAFTextField.META;
			}
			return PDAFIntermediateNode.META;
		}
	}

	/**
	 * This meta class has no constructor of its own. It only dispatches to the concrete class
	 * chosen in doDetermineClass.
	 */
	public static final COSBasedObject.MetaClass META = new FormNodeMetaClass(PDAcroFormNode.class, null);

	static COSName inheritedFieldType(COSDictionary dict) {
		// The walk is capped at 64 levels, so a /Parent cycle ends with null instead of looping.
		for (int depth = 0; dict != null && depth < 64; depth++) {
			COSName type = dict.get(PDAcroFormField.DK_FT).asName();
			if (type != null) {
				return type;
			}
			// A missing or non-dictionary /Parent gives null and ends the walk.
			dict = dict.get(PDAcroFormField.DK_Parent).asDictionary();
		}
		return null;
	}

	protected PDAcroFormNode(COSObject object) {
		super(object);
	}

	/**
	 * An entry of this node or, when missing, of the nearest ancestor field; the form's value
	 * for /DA and /Q.
	 */
	public COSObject cosGetFieldInheritable(COSName name) {
		// An entry holding a null object counts as missing and falls through to the parent.
		COSObject result = cosGetField(name);
		if (!result.isNull()) {
			return result;
		}
		PDAcroFormNode parent = getParent();
		if (parent != null) {
			return parent.cosGetFieldInheritable(name);
		}
		return COSNull.NULL;
	}

	/**
	 * The field kids (not the widgets).
	 */
	protected COSArray cosGetKids() {
		return cosGetField(getKidsKey()).asArray();
	}

	/**
	 * The children: fields and (for a field) its separate widgets.
	 */
	public List<PDObject> getGenericChildren() {
		List<PDObject> result = new ArrayList<>();
		COSArray kids = cosGetKids();
		// A missing or non-array kids entry gives an empty list, never null.
		if (kids == null) {
			return result;
		}
		for (COSObject kid : kids) {
			COSDictionary dict = kid.asDictionary();
			// Kids that are not dictionaries are skipped.
			if (dict == null) {
				continue;
			}
			boolean widget = PDWidgetAnnotation.CN_Subtype_Widget.equals(dict.get(DK_Subtype));
			// Only a widget with neither /T nor /FT is a separate widget. A widget that carries
			// field entries is a merged field and widget, so it becomes a field node.
			if (widget && !dict.containsKey(PDAcroFormField.DK_T) && !dict.containsKey(PDAcroFormField.DK_FT)) {
				result.add((PDObject) PDAnnotation.META.createFromCos(dict));
			} else {
				// Kids the meta class cannot map give null and are dropped.
				PDObject child = (PDObject) META.createFromCos(dict);
				if (child != null) {
					result.add(child);
				}
			}
		}
		return result;
	}

	/**
	 * The key of the kids array.
	 */
	protected abstract COSName getKidsKey();

	/**
	 * The parent node (a field or the form), or null.
	 */
	public abstract PDAcroFormNode getParent();

	/**
	 * The fields below this node whose kids are only widgets (the terminal fields).
	 */
	public List<PDAcroFormField> collectLeafFields() {
		List<PDAcroFormField> result = new ArrayList<>();
		collectLeafFields(result);
		return result;
	}

	protected void collectLeafFields(List<PDAcroFormField> result) {
		for (PDObject child : getGenericChildren()) {
			// Only field children recurse; widgets never count as fields. The leaf test itself is
			// in the field's override.
			if (child instanceof PDAcroFormField) {
				((PDAcroFormField) child).collectLeafFields(result);
			}
		}
	}

	/**
	 * Nothing is cached beyond the COS objects; kept for callers that reset after changes.
	 */
	public void invalidateCaches() {
		// the model reads through to the COS objects
	}
}
