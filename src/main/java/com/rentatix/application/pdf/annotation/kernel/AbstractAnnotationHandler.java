package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.app.action.ActionProcessor;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.viewer.model.PageEvent;

import java.util.Map;

/**
 * Base of annotation handlers: runs the annotation's action when it is activated (mouse released),
 * ignores other input, keeps its settings in the preferences node {@link #getPreferencesName()}.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractAnnotationHandler implements IAnnotationHandler {

	private IAnnotationHandlerContext context;

	private IPreferences preferences;

	protected AbstractAnnotationHandler() {
		super();
	}

	public IAnnotationHandlerContext getContext() {
		return context;
	}

	/**
	 * Synchronized so concurrent first calls create the node once. The node is cached, so a name
	 * change after the first call has no effect.
	 */
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getMain().node(getPreferencesName());
		}
		return preferences;
	}

	/**
	 * The preferences node of the handler.
	 */
	protected String getPreferencesName() {
		// All handlers that do not override this share one node, so their settings mix.
		return "annotationhandler"; //$NON-NLS-1$
	}

	public void initialize(IAnnotationHandlerContext handlerContext) {
		// The context stays null until the registry calls initialize.
		this.context = handlerContext;
	}

	public void keyPressed(EdgetEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	public void keyReleased(EdgetEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	public void mouseDragged(EdgetEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	public void mouseEntered(EdgetEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	public void mouseExited(EdgetEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	public void mousePressed(EdgetEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	/**
	 * The target of the annotation's trigger events: the annotation (a widget's handler names its
	 * field).
	 */
	protected Object getTriggerEventTarget(PDAnnotation annotation) {
		return annotation;
	}

	/**
	 * The annotation was activated: its action (/A) runs.
	 */
	public void mouseReleased(EdgetEvent event, PDAnnotation annotation) {
		PDAction action = annotation.getAction();
		// An annotation without an action does nothing on release.
		if (action != null) {
			TriggerEvent trigger = new TriggerEvent(annotation.getDoc(), getTriggerEventTarget(annotation));
			// The processor gets the raw action type and COS object, not the PDAction.
			ActionProcessor.get().process(trigger, action.cosGetActionType(), action.cosGetObject());
		}
	}

	/**
	 * The annotation's page closes (the viewer changes the page): the annotation loses the focus,
	 * so its editor closes.
	 */
	public void pageClose(PageEvent event, PDAnnotation annotation) {
		// The default setFocus does nothing, so only handlers with editors need to override it.
		setFocus(event.getViewer(), annotation, false);
	}

	public void pageInvisible(PageEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	public void pageOpen(PageEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	public void pageVisible(PageEvent event, PDAnnotation annotation) {
		// nothing by default
	}

	/**
	 * Reads the settings from the preferences.
	 */
	public void preferencesRestore() {
		// Creates the preferences node on first use.
		preferencesRestore(getPreferences());
	}

	protected void preferencesRestore(IPreferences node) {
		// nothing by default
	}

	/**
	 * Writes the settings to the preferences.
	 */
	public void preferencesStore() {
		preferencesStore(getPreferences());
	}

	protected void preferencesStore(IPreferences node) {
		// nothing by default
	}

	public void renderAnnotation(PDAnnotation annotation, Map options, IGraphicsContext graphics) {
		// nothing by default
	}

	public void setFocus(IViewer viewer, PDAnnotation annotation, boolean focus) {
		// nothing by default
	}
}
