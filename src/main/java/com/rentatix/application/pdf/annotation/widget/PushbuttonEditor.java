/*
 * Edits a push-button form field: pressing space or Enter while it has keyboard focus acts like
 * releasing the mouse on the annotation. fire looks up the annotation handler registered for the
 * annotation's subtype and passes it a synthetic mouse event that carries the viewer's transform.
 * Other keys go on to the base editor.
 */
package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.application.pdf.annotation.kernel.AnnotationHandlerRegistry;
import com.rentatix.application.pdf.annotation.kernel.IAnnotationHandler;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.model.ITransformationSupport;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

public class PushbuttonEditor extends AbstractFocusedEditor {

	public PushbuttonEditor(IViewer viewer, WidgetSubHandler subhandler,
			PDWidgetAnnotation widgetAnnotation, PDAcroFormField acroFormField) {
		super(viewer, subhandler, widgetAnnotation, acroFormField);
	}

	/**
	 * Fire the pushbutton
	 */
	protected void fire() {
		IAnnotationHandler handler = AnnotationHandlerRegistry.get()
				.lookupAnnotationHandler(
						getAnnotation().cosGetSubtype());
		// With no handler for the subtype nothing fires, but handleKeyPressed still treats the key
		// as consumed.
		if (handler == null) {
			return;
		}

		// simulate a mouse event at the lower left corner of the annotation
		Event swtEvent = new Event();

		swtEvent.display = getEdgetCanvas().getDisplay();
		swtEvent.widget = getEdgetCanvas();
		// The coordinates are the annotation rectangle's lower-left corner as stored, truncated to
		// int, not converted to canvas pixels.
		swtEvent.x = (int) getAnnotation().getRectangle().getLowerLeftX();
		swtEvent.y = (int) getAnnotation().getRectangle().getLowerLeftY();

		EdgetEvent event = new EdgetEvent(swtEvent,
				((ITransformationSupport) getViewer())
						.getTransform());
		handler.mouseReleased(event, getAnnotation());
	}

	/**
	 * Returns if rotation is required in this annotation.
	 */
	protected boolean rotationRequired() {
		return false;
	}

	protected void handleKeyPressed(KeyEvent event) {
		char ch = event.character;
		if ((ch == ' ') || (ch == '\r')) {
			fire();
			// Clearing doit marks the key as consumed, so the base handler is skipped and SWT does
			// no further processing.
			event.doit = false;
		}
		if (!event.doit) {
			return;
		}
		super.handleKeyPressed(event);
	}

}
