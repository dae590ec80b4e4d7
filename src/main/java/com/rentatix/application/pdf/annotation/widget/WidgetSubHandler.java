/*
 * Base class for per-field-kind widget behavior. Each instance builds its FieldContentRenderer in
 * the constructor through the overridable initializeRenderer and renders by delegating to it.
 * Focus gain and loss are mapped to the annotation's focus and blur triggers through ActionTools.
 * Subclasses must supply handleActivation, which returns the opened editor or null; the popup
 * handling does nothing by default.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;

import java.util.Map;

public abstract class WidgetSubHandler {

	private FieldContentRenderer renderer;

	/**
	 * initializeRenderer runs during this constructor, so an override runs before the subclass's
	 * own field initializers have run.
	 */
	protected WidgetSubHandler() {
		initializeRenderer();
	}

	public void focusGained(IViewer viewer, PDAnnotation annotation) {
		triggerFocus(viewer, annotation);
	}

	public void focusLost(IViewer viewer, PDAnnotation annotation) {
		triggerBlurred(viewer, annotation);
	}

	protected FieldContentRenderer getRenderer() {
		return renderer;
	}

	protected abstract WidgetEditor handleActivation(IViewer viewer,
			PDWidgetAnnotation annotation, PDAcroFormField field);

	protected void handlePopup(EdgetEvent event, PDAnnotation annotation) {
	}

	protected void initializeRenderer() {
		setRenderer(new FieldContentRenderer());
	}

	protected void renderAnnotation(PDAnnotation annotation, Map renderMap,
			IGraphicsContext gc) {
		// Fails if a subclass's setRenderer or initializeRenderer left the renderer null.
		getRenderer().renderAnnotation(annotation, renderMap, gc);
	}

	protected void setRenderer(FieldContentRenderer renderer) {
		this.renderer = renderer;
	}

	protected TriggerEvent triggerBlurred(IViewer viewer,
			PDAnnotation annotation) {
		return ActionTools.annotationTriggerBlurred(annotation);
	}

	protected TriggerEvent triggerFocus(IViewer viewer, PDAnnotation annotation) {
		return ActionTools.annotationTriggerFocus(annotation);
	}

	/**
	 * Passes the edit details through unchanged; the viewer argument is not forwarded to
	 * ActionTools.
	 */
	protected TriggerEvent triggerKeystroke(IViewer viewer,
			PDAnnotation annotation, String change, boolean isDelete,
			int charCode, boolean willCommit, int selStart, int selEnd,
			boolean isKeystroke, String text) {
		return ActionTools.annotationTriggerKeystroke(annotation, change,
				isDelete, charCode, willCommit, selStart, selEnd, isKeystroke,
				text);
	}
}
