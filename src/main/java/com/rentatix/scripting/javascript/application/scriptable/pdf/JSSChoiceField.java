/*
 * Exposes a PDF form choice field's option list and selection to Rhino scripts. The three static
 * functions use Rhino's varargs signature: each casts thisObj back to the wrapper and reads its
 * arguments through getArg with the matching argument-name array. Option edits work directly on
 * the field's Opt array and end with invalidateCaches followed by createAppearance, so later reads
 * and the drawn widget see the new list. Selections are stored as export values and translated to
 * and from list positions through getExportValues. publish adds these members on top of the
 * inherited field members.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.acroform.IFormHandler;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAFChoiceField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base class for the form choice field wrapper
 */
public abstract class JSSChoiceField extends JSSField {

	/**
	 * Argument names for getItemAt in positional order, handed to getArg together with the name
	 * being looked up.
	 */
	private static String[] getItemAtArgs = new String[] { "nIdx",
			"bExportValue" };

	private static String[] insertItemAtArgs = new String[] { "cName",
			"cExport", "nIdx" };

	private static String[] deleteItemAtArgs = new String[] { "nIdx" };

	protected JSSChoiceField(PDAFChoiceField field) {
		super(field);
	}

	/**
	 * Counted from the display-name list, which has one entry per option.
	 */
	public int getNumItems() {
		return this.getChoiceField().getOptionNames().size();
	}

	/**
	 * nIdx has no default, so scripts must pass it, while bExportValue defaults to true, so the
	 * export value is returned unless false is passed.
	 */
	public static String getItemAt(Context ctx, Scriptable thisObj,
			Object[] args, Function funObj) {

		JSSChoiceField fld = (JSSChoiceField) thisObj;

		Number nIdx = (Number) getArg(args, getItemAtArgs, "nIdx", null);
		Boolean bExportValue = (Boolean) getArg(args, getItemAtArgs,
				"bExportValue", Boolean.TRUE);

		int idx = nIdx.intValue();
		List names = fld.getChoiceField().getOptionNames();
		List values = fld.getChoiceField().getExportValues();

		// -1 selects the last option: with five options idx becomes 4.
		if (idx == -1)
			idx = names.size() - 1;

		if (bExportValue)
			return (String) values.get(idx);
		else
			return (String) names.get(idx);
	}

	/**
	 * Appends or inserts one option; nIdx defaults to 0, so without an index the new item goes to
	 * the front of the list.
	 */
	public static void insertItemAt(Context ctx, Scriptable thisObj,
			Object[] args, Function funObj) {

		JSSChoiceField fld = (JSSChoiceField) thisObj;

		String title = (String) getArg(args, insertItemAtArgs, "cName", null);
		String exportValue = (String) getArg(args, insertItemAtArgs, "cExport",
				null);
		Number nIdx = (Number) getArg(args, insertItemAtArgs, "nIdx",
				new Integer(0));

		COSObject options = null;
		// Without an export value the option is a bare string that serves as both name and export
		// value; otherwise it is a two-element array with the export value first and the display
		// name second.
		if (exportValue == null) {
			options = COSString.create(title);
		} else {
			options = COSArray.create(2);
			((COSArray) options).add(COSString.create(exportValue));
			((COSArray) options).add(COSString.create(title));
		}

		// Add it to the list of options
		COSArray opt = fld.getChoiceField().cosGetField(
				PDAFChoiceField.DK_Opt).asArray();
		// A field with no Opt array gets a new one stored on it before the item is added.
		if (opt == null) {
			opt = COSArray.create(1);
			fld.getChoiceField().cosSetField(PDAFChoiceField.DK_Opt, opt);
		}

		// -1 appends; any other index inserts at that position and shifts later entries, so index
		// 2 in a four-item list makes the new item the third.
		int idx = nIdx.intValue();
		if (idx == -1)
			opt.add(options);
		else
			opt.add(idx, options);
		fld.getField().invalidateCaches();

		// recreate
		fld.getDoc().createAppearance(fld.getField(), false);

	}

	/**
	 * Without nIdx every option whose export value is currently selected is removed; with nIdx the
	 * export value at that position decides what goes.
	 */
	public static void deleteItemAt(Context ctx, Scriptable thisObj,
			Object[] args, Function funObj) {

		JSSChoiceField fld = (JSSChoiceField) thisObj;

		Number nIdx = (Number) getArg(args, deleteItemAtArgs, "nIdx", null);

		// If we specified an nIdx we use the export value based on this
		// position
		List remValue = null;
		// getValueList holds the selected export values.
		if (nIdx == null) {
			remValue = fld.getChoiceField().getValueList();
		} else {
			remValue = new ArrayList();
			remValue.add(fld.getChoiceField().getExportValues()
					.get(nIdx.intValue()));
		}

		// First, work out what we are deleting
		List delOpt = new ArrayList();
		// Options are matched by export value: the first element of an array entry, or the string
		// itself. Every entry with a matching export value is removed, including duplicates.
		COSArray opt = fld.getChoiceField().cosGetField(
				PDAFChoiceField.DK_Opt).asArray();

		// Matches are collected first and removed in a second loop, so opt is not changed while
		// its iterator is still in use.
		for (Iterator i = opt.iterator(); i.hasNext();) {
			COSObject ins = (COSObject) i.next();

			String exval = null;
			if (ins instanceof COSArray) {
				exval = ((COSArray) ins).get(0).stringValue();
			} else if (ins instanceof COSString) {
				exval = ((COSString) ins).stringValue();
			}

			if (remValue.contains(exval))
				delOpt.add(ins);
		}

		// Now delete those items
		for (Iterator i = delOpt.iterator(); i.hasNext();) {
			COSObject ins = (COSObject) i.next();
			opt.remove(ins);
		}

		// Drop the removed values from the current selection
		fld.getChoiceField().getValueList().removeAll(remValue);
		// Removing the deleted values keeps the selection from naming options that no longer
		// exist.
		fld.getField().invalidateCaches();

		// recreate
		fld.getDoc().createAppearance(fld.getField(), false);
	}

	public void clearItems() {
		getChoiceField().cosSetValue(null);
		getChoiceField().cosSetField(PDAFChoiceField.DK_Opt, null);
		getChoiceField().cosSetField(PDAFChoiceField.DK_I, null);
		getField().invalidateCaches();
		getDoc().createAppearance(getField(), false);
	}

	public void setItems(Object cArray) {
		getChoiceField().cosSetValue(null);
		getChoiceField().cosSetField(PDAFChoiceField.DK_I, null);

		COSArray opts = null;

		// A null result stores a null Opt entry, which empties the option list.
		Object[] arr = (Object[]) JSTools.objectToArray(cArray);
		if (arr == null) {
			opts = null;
		} else {
			opts = COSArray.create(arr.length);
			for (int i = 0; i < arr.length; i++) {
				Object o = arr[i];

				COSObject cObj = null;
				if (o instanceof String) {
					cObj = COSString.create((String) o);
				} else {
					// Non-string elements are [display, export] pairs and are stored swapped to
					// match the Opt layout, so ["Red", "R"] becomes the entry [R, Red].
					cObj = COSArray.create(2);
					Object[] as = (Object[]) JSTools.objectToArray(o);
					((COSArray) cObj).add(COSString.create((String) as[1]));
					((COSArray) cObj).add(COSString.create((String) as[0]));
				}

				opts.add(cObj);
			}
		}

		getChoiceField().cosSetField(PDAFChoiceField.DK_Opt, opts);
		getField().invalidateCaches();
		getDoc().createAppearance(getField(), false);
	}

	/**
	 * Maps the stored value back to positions in the export-value list: an array value gives a
	 * sorted array of indices, a single string gives one Integer, any other value gives -1. A
	 * value missing from the list yields -1 from indexOf.
	 */
	public Object getCurrentValueIndices() {
		COSObject val = getField().cosGetValue();
		if (val instanceof COSArray) {
			COSArray ca = (COSArray) val;
			List lst = new ArrayList();
			for (Iterator i = ca.iterator(); i.hasNext();) {
				COSObject obj = (COSObject) i.next();
				int idx = getChoiceField().getExportValues().indexOf(
						obj.stringValue());
				lst.add(new Integer(idx));
			}
			// Sorting ignores the stored order: value [C, A] with export values [A, B, C] gives
			// [0, 2].
			Collections.sort(lst);
			return JSTools.toNativeArray(lst.toArray());
		} else if (val instanceof COSString) {
			int idx = getChoiceField().getExportValues().indexOf(
					val.stringValue());
			return new Integer(idx);
		} else {
			return new Integer(-1);
		}
	}

	/**
	 * null clears the value; an array or a single number is turned into export-value strings
	 * through getValueAt, where -1 yields null. The appearance is then rebuilt, and a form
	 * handler, if one is created for the document, is asked to recalculate for this field.
	 */
	public void setCurrentValueIndices(Object obj) {
		if (obj == null) {
			getField().cosSetValue(null);
		} else if (obj instanceof NativeArray) {
			NativeArray ca = (NativeArray) obj;
			List valueStrings = new ArrayList();
			for (int i = 0; i < ca.getLength(); i++) {
				// getValueAt is 0-indexed
				int idx = ((Number) ca.get(i, ca)).intValue();
				valueStrings.add(getValueAt(idx));
			}
			getField().setValueStrings(valueStrings);
		} else {
			Number nIdx = (Number) obj;
			// getValueAt is 0-indexed
			getField().setValueString(getValueAt(nIdx.intValue()));
		}

		getDoc().createAppearance(getField(), false);

		IFormHandler fh = FormHandlerFactory.get().createFormHandler(
				getDoc().getDoc(), null);
		if (fh != null) {
			fh.recalculate(getField());
		}
	}

	/**
	 * -1 means no selection and gives null; any other index reads the export-value list directly.
	 */
	protected String getValueAt(int idx) {
		if (idx == -1) {
			return null;
		}
		List values = getChoiceField().getExportValues();
		return (String) values.get(idx);
	}

	/**
	 * The functions are added as non-enumerable; numItems is read-only and currentValueIndices is
	 * permanent but writable.
	 */
	protected void publish() {
		super.publish();

		defineFunctionProperties(new String[] { "getItemAt", "insertItemAt",
				"deleteItemAt", "clearItems", "setItems" }, JSSChoiceField.class,
				ScriptableObject.DONTENUM);

		defineProperty("numItems", JSSChoiceField.class, ScriptableObject.READONLY);
		defineProperty("currentValueIndices", JSSChoiceField.class,
				ScriptableObject.PERMANENT);

	}

	/**
	 * @return The IAF version of the field
	 */
	protected PDAFChoiceField getChoiceField() {
		return (PDAFChoiceField) getField();
	}

}
