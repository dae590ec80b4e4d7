/*
 * Base editor for widgets that have no SWT control of their own: it draws a `FocusEdget` on the
 * edget canvas over the annotation's normalized rectangle. It follows later rectangle changes and
 * leaves value handling to subclasses.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.CommonEdget;

abstract public class AbstractFocusedEditor extends EdgetBasedWidgetEditor {

	private FocusEdget edget;

	public AbstractFocusedEditor(IViewer viewer, WidgetSubHandler handler, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		super(viewer, handler, annotation, field);
	}

	@Override
	protected void doCreateMyComponent() {
		edget = new FocusEdget(getEdgetCanvas(), 2);
		edget.setRect(getAnnotation().getRectangle().toNormalizedRectangle());
	}

	@Override
	protected void doFillValue() {
	}

	@Override
	protected CommonEdget getMyComponent() {
		return edget;
	}

	/**
	 * Requires `doCreateMyComponent` to have run first, because `edget` is null before that.
	 */
	protected void invalidate() {
		edget.invalidateHotSpot();
	}

	@Override
	protected void updateRectangle() {
		// Can be called before the edget exists or after it is disposed; both cases are ignored.
		if (edget == null || edget.isDisposed()) {
			return;
		}
		edget.setRect(getAnnotation().getRectangle().toNormalizedRectangle());
	}

}
