/*
 * Handles activation by creating a PushbuttonEditor for the widget and field, opening it
 * immediately, and returning it as the active editor.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;

public class WidgetButtonPushHandler extends WidgetSubHandler {

	@Override
	protected WidgetEditor handleActivation(IViewer viewer,
			PDWidgetAnnotation widget, PDAcroFormField field) {
		PushbuttonEditor editor = new PushbuttonEditor(viewer, this, widget,
				field);
		editor.open();
		return editor;
	}
}
