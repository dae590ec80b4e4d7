/*
 * Opens a text-field editor whose kind depends on the field's format: a DateEditor when the format
 * type is "date", otherwise a TextEditor.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.design.widget.format.FieldFormat;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;

public class WidgetTextHandler extends WidgetSubHandler {

	@Override
	protected WidgetEditor handleActivation(IViewer viewer,
			PDWidgetAnnotation annotation, PDAcroFormField field) {
		WidgetEditor editor = null;
		FieldFormat fieldFormat = FieldFormat.createFromField(field);
		String formatType = fieldFormat.getType();
		if (formatType.equals("date")) {
			editor = new DateEditor(viewer, this, annotation, field);
		} else {
			editor = new TextEditor(viewer, this, annotation, field);
		}
		// The editor is opened before it is returned, so callers get an editor that is already
		// showing.
		editor.open();
		return editor;

	}

}
