package com.rentatix.application.pdf.annotation.kernel;

import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.CommonToolSession;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.instrument.selection.Decomposer;
import com.rentatix.instrument.selection.IDecomposer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.common.CommonViewerPage;
import de.obvara.viewer.model.IPagedViewer;

import java.util.List;

import org.eclipse.swt.SWT;

/**
 * The session of an annotation tool on a PDF viewer: finds the annotation under the mouse,
 * keeps the active (clicked) element and the armed (hovered) annotation, selects in the viewer,
 * hands the input to the annotation handlers and draws the annotation decoration
 * ({@link #createAnnotationRenderer()}) while it runs.
 */
@SuppressWarnings("rawtypes")
public abstract class AnnotationToolSession extends CommonToolSession {

	/**
	 * The pressed annotation, or null. Pages and documents never become active.
	 */
	private Object activeElement;

	private AnnotationTools.IAnnotationFilter annotationFilter;

	private IPageRenderer annotationRenderer;

	private PDAnnotation armedAnnotation;

	protected AnnotationToolSession(CommonTool tool, IViewer viewer) {
		super(tool, viewer);
	}

	/**
	 * A mouse button was released on the target (annotation, page or document); popups and
	 * selection handling go here.
	 */
	protected void basicMouseReleased(EdgetEvent event, Object target) {
		// nothing by default
	}

	/**
	 * The filter of the annotations taking part; all interactive ones by default.
	 */
	protected AnnotationTools.IAnnotationFilter createAnnotationFilter() {
		return AnnotationTools.ANNOTATION_FILTER_INTERACTIVE;
	}

	/**
	 * The renderer drawing the decoration while the session runs; the handlers' decoration by
	 * default.
	 */
	protected IPageRenderer createAnnotationRenderer() {
		return new FormViewRenderer();
	}

	/**
	 * The annotation under the event's position on the current page, or null.
	 */
	protected PDAnnotation determineAnnotation(EdgetEvent event) {
		PDPage page = getCurrentPage();
		if (page == null) {
			return null;
		}
		return AnnotationTools.getAnnotationAt(page, event.x, event.y, getAnnotationFilter(), null, true);
	}

	/**
	 * The target of an event: the annotation under it, else the current page.
	 */
	protected Object determineTarget(EdgetEvent event) {
		PDAnnotation annotation = determineAnnotation(event);
		if (annotation != null) {
			return annotation;
		}
		PDPage page = getCurrentPage();
		// Falls back to the document when no page is current.
		return page != null ? page : getViewer().getDocument();
	}

	@Override
	protected void doDisarm() {
		setArmedAnnotation(null);
		super.doDisarm();
	}

	public Object getActiveElement() {
		return activeElement;
	}

	/**
	 * Created once per session on first use.
	 */
	public synchronized AnnotationTools.IAnnotationFilter getAnnotationFilter() {
		if (annotationFilter == null) {
			annotationFilter = createAnnotationFilter();
		}
		return annotationFilter;
	}

	protected IPageRenderer getAnnotationRenderer() {
		return annotationRenderer;
	}

	public PDAnnotation getArmedAnnotation() {
		return armedAnnotation;
	}

	/**
	 * The viewer's current page, or null.
	 */
	protected PDPage getCurrentPage() {
		if (getViewer() instanceof IPagedViewer) {
			CommonViewerPage<?> page = ((IPagedViewer) getViewer()).getCurrentPage();
			Object impl = page == null ? null : page.getImpl();
			return impl instanceof PDPage ? (PDPage) impl : null;
		}
		return null;
	}

	/**
	 * The elements of the viewer's current view.
	 */
	protected IDecomposer getDecomposer() {
		return Decomposer.getCurrent(getViewer());
	}

	/**
	 * Whether the annotation can be designed (moved, resized, edited).
	 */
	protected boolean isDesignable(PDAnnotation annotation) {
		return lookupAnnotationDesigner(annotation) != null;
	}

	/**
	 * Whether the annotations of the selection can be designed.
	 */
	protected boolean isDesignable(ISelection selection) {
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		for (Object element : selection.getElements()) {
			// One element that is not an annotation, or that cannot be designed, makes the whole
			// selection fail.
			if (!(element instanceof PDAnnotation) || !isDesignable((PDAnnotation) element)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the annotation is selected in the viewer.
	 */
	protected boolean isSelected(PDAnnotation annotation) {
		if (!(getViewer() instanceof ISelectionSupport)) {
			return false;
		}
		ISelection selection = ((ISelectionSupport) getViewer()).getSelection();
		return selection != null && selection.getElements().contains(annotation);
	}

	protected IAnnotationDesigner lookupAnnotationDesigner(PDAnnotation annotation) {
		return annotation == null ? null
				: AnnotationDesignerRegistry.get().lookupAnnotationDesigner(annotation.cosGetSubtype());
	}

	protected IAnnotationHandler lookupAnnotationHandler(PDAnnotation annotation) {
		return annotation == null ? null
				: AnnotationHandlerRegistry.get().lookupAnnotationHandler(annotation.cosGetSubtype());
	}

	/**
	 * A mouse button was pressed on the target: an annotation becomes the active element; a page
	 * or the document becomes the viewer's selection (what its popup menu works on).
	 */
	protected void mousePressed(EdgetEvent event, Object target) {
		// A press on a page or the document clears the active annotation. A press on an annotation
		// leaves the viewer selection unchanged.
		setActiveElement(target instanceof PDAnnotation ? target : null);
		if (!(target instanceof PDAnnotation) && target != null) {
			setViewerSelection(new SingleObjectSelection(target));
		}
	}

	/**
	 * A mouse button was released on the target.
	 */
	protected void mouseReleased(EdgetEvent event, Object target) {
		basicMouseReleased(event, target);
	}

	/**
	 * The active element changed.
	 */
	protected void onActivationChanged(Object oldValue, Object newValue) {
		redrawViewer();
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		super.onMouseDown(event);
		Object target = determineTarget(event);
		// Only presses on annotations are consumed. Other presses still reach the viewer.
		if (target instanceof PDAnnotation) {
			// the session handles the press on an annotation (its handler takes the focus)
			event.consume();
		}
		mousePressed(event, target);
	}

	@Override
	protected void onMouseMove(EdgetEvent event) {
		super.onMouseMove(event);
		setArmedAnnotation(determineAnnotation(event));
	}

	@Override
	protected void onMousePopup(EdgetEvent event) {
		super.onMousePopup(event);
		// A popup release and a context-menu request both count as a release.
		if (event.type == SWT.MouseUp || event.type == SWT.MenuDetect) {
			mouseReleased(event, determineTarget(event));
		} else if (event.type == SWT.MouseDown) {
			mousePressed(event, determineTarget(event));
		}
	}

	@Override
	protected void onMouseUp(EdgetEvent event) {
		super.onMouseUp(event);
		mouseReleased(event, determineTarget(event));
	}

	protected void redrawViewer() {
		Object component = getViewPart() == null ? null : getViewPart().getComponent();
		if (component instanceof IComponent) {
			((IComponent) component).redraw();
		}
	}

	/**
	 * Makes the element (an annotation) the active one.
	 */
	protected void setActiveElement(Object element) {
		Object old = activeElement;
		// Compared by identity. Setting the same element again neither notifies nor redraws.
		if (old == element) {
			return;
		}
		activeElement = element;
		onActivationChanged(old, element);
	}

	/**
	 * The annotation under the mouse.
	 */
	protected void setArmedAnnotation(PDAnnotation annotation) {
		// Does not redraw.
		armedAnnotation = annotation;
	}

	/**
	 * Selects in the viewer (null clears the selection).
	 */
	protected void setViewerSelection(ISelection selection) {
		if (getViewer() instanceof ISelectionSupport) {
			((ISelectionSupport) getViewer()).setSelection(selection);
		}
	}

	/**
	 * Shows the properties of the objects in the window (nothing for none).
	 */
	protected void showProperties(IApplicationWindow window, List<?> objects, String title, String message,
			boolean modify) {
		if (objects == null || objects.isEmpty()) {
			return;
		}
		Object component = window == null ? null : window.getComponent();
		if (modify) {
			// One object is passed alone and several as a list. Without modify, the shown
			// properties are only updated with the message.
			PropertiesTools.showProperties(component instanceof IComponent ? (IComponent) component : null,
					objects.size() == 1 ? objects.get(0) : objects, title);
		} else {
			PropertiesTools.updateProperties(objects, message);
		}
	}

	@Override
	public void start() {
		super.start();
		annotationRenderer = createAnnotationRenderer();
		// The renderer is added only if the viewer supports page renderers. stop() removes the
		// same instance.
		if (annotationRenderer != null && getViewer() instanceof IPageRenderingSupport) {
			((IPageRenderingSupport) getViewer()).addPageRenderer(annotationRenderer);
		}
		redrawViewer();
	}

	@Override
	public void stop() {
		// The renderer is removed before the field is cleared, otherwise it could not be removed.
		if (annotationRenderer != null && getViewer() instanceof IPageRenderingSupport) {
			((IPageRenderingSupport) getViewer()).removePageRenderer(annotationRenderer);
		}
		annotationRenderer = null;
		setActiveElement(null);
		super.stop();
		// Redraws after stopping, so the decoration disappears.
		redrawViewer();
	}
}
