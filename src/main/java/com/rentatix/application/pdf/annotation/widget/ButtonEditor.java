/*
 * Edits button fields by toggling the widget on a mouse press or the space key. The new value is
 * the widget's alternate appearance state, set through a form handler for the annotation's
 * document.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;

import org.eclipse.swt.events.KeyEvent;

public class ButtonEditor extends AbstractFocusedEditor {

	public ButtonEditor(IViewer viewer, WidgetSubHandler handler, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		super(viewer, handler, annotation, field);
	}

	@Override
	protected boolean rotationRequired() {
		return false;
	}

	@Override
	protected void handleKeyPressed(KeyEvent event) {
		super.handleKeyPressed(event);
		// A key already consumed by the superclass handler does not toggle.
		if (!event.doit) {
			return;
		}

		if (event.character == ' ') {
			handleToggle();
		}
	}

	/**
	 * `setSynchPoint` runs before any check, so it is called even when the field is not a button
	 * or the toggle is refused. A radio button whose field forbids toggling off stays on while it
	 * is on. Clicking it again does nothing instead of clearing the group.
	 */
	protected void handleToggle() {
		setSynchPoint();
		PDAcroFormField field = getWidget().getAcroFormField();
		if (!field.isTypeBtn()) {
			return;
		}
		PDAFButtonField buttonField = (PDAFButtonField) field.getLogicalRoot();
		if (buttonField.isRadio() && buttonField.getFieldFlags().isNoToggleOff() && !getWidget().isOff()) {
			// can't toggle radio button
			return;
		}
		COSName value = getWidget().getAltAppearanceState();
		FormHandlerFactory.get().createFormHandler(getAnnotation().getDoc(), null)
				.setFieldValue(getWidget(), value);
	}

	@Override
	public void mousePressed(EdgetEvent event) {
		// Every mouse press toggles, after the superclass has handled the press.
		super.mousePressed(event);
		handleToggle();
	}
}
