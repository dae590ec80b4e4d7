/*
 * Sets form values per document. setFieldValue runs the validate action and applies the value to
 * the logical root field along with new appearances; recalculate then walks /CO and runs each
 * calculate action, writing changed results back through applyValue. resetFields applies the
 * default values the same way. The calculate switch is a document attribute, so all handlers of
 * one document share it.
 */
package de.obvara.pdf.app.acroform;

import de.obvara.pdf.app.action.ActionProcessor;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The standard form handler: sets values through the field's validate action, keeps button
 * states and appearances in line and runs the calculations in the form's calculation order
 * (/CO). Whether calculations run is kept per document.
 */
public class StandardFormHandlerFactory extends FormHandlerFactory {

	/**
	 * A private object as key, so this attribute can't clash with other attribute keys.
	 */
	private static final Object ATTR_CALCULATE = new Object();

	private static final COSName DK_CO = COSName.constant("CO"); //$NON-NLS-1$

	/**
	 * The form handler of one document.
	 */
	public static class StandardFormHandler implements IFormHandler {

		private final PDDocument doc;

		/**
		 * Set while recalculate runs, so a nested call made during the run, for example by an
		 * action that sets a field, returns at once.
		 */
		private boolean calculating;

		public StandardFormHandler(PDDocument doc) {
			this.doc = doc;
		}

		protected void applyValue(PDAcroFormField field, Object value) {
			if (value instanceof String) {
				field.setValueString((String) value);
			} else if (value instanceof List) {
				List<String> strings = new ArrayList<>();
				for (Object element : (List<?>) value) {
					strings.add(String.valueOf(element));
				}
				field.setValueStrings(strings);
			} else if (value instanceof COSObject) {
				field.cosSetValue((COSObject) value);
			} else if (value == null) {
				field.cosSetValue(null);
			} else {
				field.setValueString(String.valueOf(value));
			}
			if (field.isTypeBtn()) {
				updateButtonStates(field);
			}
			AppearanceCreatorTools.createAppearance(field);
		}

		protected PDAcroForm getForm() {
			return doc.getAcroForm();
		}

		@Override
		public boolean isCalculate() {
			Boolean value = (Boolean) doc.getAttribute(ATTR_CALCULATE);
			// An unset attribute counts as true, so calculation is on by default.
			return value == null || value;
		}

		@Override
		public void recalculate() {
			recalculate(null);
		}

		@Override
		public synchronized void recalculate(PDAcroFormField source) {
			PDAcroForm form = getForm();
			if (form == null || calculating) {
				return;
			}
			// Only the fields listed in /CO are calculated, in that order; without the array
			// nothing runs.
			COSArray order = form.cosGetField(DK_CO).asArray();
			if (order == null) {
				return;
			}
			calculating = true;
			try {
				for (COSObject element : order) {
					PDAcroFormField field = (PDAcroFormField) PDAcroFormField.META.createFromCos(element);
					if (field == null) {
						continue;
					}
					PDAction action = action(field, PDAdditionalActions.CN_trigger_C);
					if (action == null) {
						continue;
					}
					TriggerEvent event = new TriggerEvent(doc, field);
					event.setType("Field"); //$NON-NLS-1$
					event.setName("Calculate"); //$NON-NLS-1$
					event.setSource(source);
					event.setTargetName(field.getQualifiedName());
					event.setValue(field.getValueString());
					ActionProcessor.get().process(event, action.cosGetActionType(), action.cosGetObject());
					// The result is applied only when the action left rc true, gave a value and
					// that value differs from the field's text; for example, a value of 12 against
					// a field showing "12" writes nothing.
					if (event.getRc() && event.getValue() != null
							&& !String.valueOf(event.getValue()).equals(field.getValueString())) {
						applyValue(field, String.valueOf(event.getValue()));
					}
				}
			} finally {
				calculating = false;
			}
		}

		private static PDAction action(PDAcroFormField field, COSName trigger) {
			PDAdditionalActions actions = field.getAdditionalActions();
			return actions == null ? null : actions.getAction(trigger);
		}

		@Override
		public void resetFields() {
			resetFields(null, true);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public void resetFields(List fieldNames, boolean exclude) {
			PDAcroForm form = getForm();
			if (form == null) {
				return;
			}
			for (PDAcroFormField field : form.collectLeafFields()) {
				PDAcroFormField root = field.getLogicalRoot();
				boolean named = fieldNames != null && (fieldNames.contains(root.getQualifiedName())
						|| fieldNames.contains(field.getQualifiedName()));
				// With exclude true, named fields are skipped and all others reset; with exclude
				// false, only named fields reset. resetFields() passes null and true, so every
				// field resets. Signature fields are never reset.
				if (named == exclude || root.isTypeSig()) {
					continue;
				}
				COSObject defaultValue = root.cosGetDefaultValue();
				// The default is deep-copied, so later edits leave the stored default untouched; a
				// missing or null default clears the value.
				applyValue(root, defaultValue == null || defaultValue.isNull() ? null : defaultValue.copyDeep());
			}
			if (isCalculate()) {
				recalculate();
			}
		}

		@Override
		public void setCalculate(boolean calculate) {
			doc.setAttribute(ATTR_CALCULATE, calculate);
		}

		@Override
		public void setFieldValue(PDWidgetAnnotation widget, Object value) {
			PDAcroFormField field = widget.getAcroFormField();
			if (field == null) {
				return;
			}
			// Values live on the logical root, so all widgets of one field share them.
			field = field.getLogicalRoot();
			PDAction validate = action(field, PDAdditionalActions.CN_trigger_V);
			// A COS value skips validation; only Java values are passed to the action.
			if (validate != null && !(value instanceof COSObject)) {
				TriggerEvent event = new TriggerEvent(doc, field);
				event.setType("Field"); //$NON-NLS-1$
				event.setName("Validate"); //$NON-NLS-1$
				event.setTargetName(field.getQualifiedName());
				event.setValue(value);
				ActionProcessor.get().process(event, validate.cosGetActionType(), validate.cosGetObject());
				// A validate action that sets rc to false rejects the value: nothing changes and
				// no calculation runs.
				if (!event.getRc()) {
					return;
				}
			}
			if (value instanceof COSName && field.isTypeBtn()) {
				// the state of a button: its widgets show it where they have it, else Off
				field.cosSetValue((COSName) value);
				updateButtonStates(field);
			} else {
				applyValue(field, value);
			}
			if (isCalculate()) {
				recalculate(field);
			}
		}

		/**
		 * Show the field's value on each widget that has an appearance for it, Off on the others.
		 */
		protected void updateButtonStates(PDAcroFormField field) {
			COSObject value = field.cosGetValue();
			COSName state = value == null ? null : value.asName();
			// A string value is turned into a name, so a state given as text still matches the
			// appearance state names.
			if (state == null && value != null && value.asString() != null) {
				state = COSName.create(value.asString().stringValue());
			}
			for (Object element : field.getAnnotations()) {
				PDWidgetAnnotation widget = (PDWidgetAnnotation) element;
				PDAppearance appearance = widget.getAppearance();
				boolean on = state != null && appearance != null
						&& appearance.getAppearanceStates(PDAppearance.DK_N).contains(state);
				// Widgets with no appearance, or no normal appearance for the state, fall back to
				// Off.
				widget.setAppearanceState(on ? state : PDWidgetAnnotation.CN_State_Off);
			}
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public IFormHandler createFormHandler(PDDocument doc, Map args) {
		// Each call builds a new handler, so the calculating flag applies per handler, while the
		// calculate switch applies per document.
		return new StandardFormHandler(doc);
	}
}
