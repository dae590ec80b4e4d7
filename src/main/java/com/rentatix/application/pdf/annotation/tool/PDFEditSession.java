/*
 * Runs an annotation editing session on a PDF viewer. It passes mouse, key, traversal and page
 * lifecycle events to the handler looked up for the active, armed or affected annotation, and
 * opens context menus and property dialogs for the current selection. start() registers a page
 * listener and installs a focus support that delegates to setFocus, saving the previous one;
 * stop() restores that focus support and removes the listener, so the two calls must come in
 * pairs. The active element decides which handler gets events, how outlines are coloured and where
 * focus lies, while the armed annotation tracks hovering.
 */
package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.annotation.kernel.AnnotationToolSession;
import com.rentatix.application.pdf.annotation.kernel.AnnotationTools;
import com.rentatix.application.pdf.annotation.kernel.FormViewRenderer;
import com.rentatix.application.pdf.annotation.kernel.IAnnotationHandler;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;
import com.rentatix.application.tool.CommonTool;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.EmptySelection;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.SelectionTools;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.instrument.selection.CommonFocusSupport;
import com.rentatix.instrument.selection.FocusSupport;
import com.rentatix.instrument.selection.IFocusSupport;

import de.obvara.app.activity.common.IComponent;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingOption;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPageListener;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.PageEvent;
import de.obvara.viewer.model.PageListenerAdapter;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Ein Editor für Annotationen.
 */
public class PDFEditSession extends AnnotationToolSession {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Sends each of the four page lifecycle callbacks to the matching handle method; it is added
	 * to the viewer in start() and removed in stop().
	 */
	final private IPageListener listenerPageState = new PageListenerAdapter() {
		public void pageClose(final PageEvent event) {
			handlePageClose(event);
		}

		public void pageInvisible(final PageEvent event) {
			handlePageInvisible(event);
		}

		public void pageOpen(final PageEvent event) {
			handlePageOpen(event);
		}

		public void pageVisible(final PageEvent event) {
			handlePageVisible(event);
		}
	};

	/**
	 * The focus support the viewer had before start() replaced it; stop() puts it back, and it
	 * stays null until start() runs.
	 */
	private IFocusSupport previousFocusHandler;

	public PDFEditSession(final CommonTool tool, final IViewer viewer) {
		super(tool, viewer);
	}

	/**
	 * After super, a popup event is consumed; a menu is built here only when the target is a page
	 * or the document, anchored at the event point. Menus for annotation selections come from
	 * mouseReleased instead.
	 */
	@Override
	protected void basicMouseReleased(final EdgetEvent event, final Object target) {
		super.basicMouseReleased(event, target);

		if (event.isPopupEvent()) {
			event.consume();
			if (target instanceof PDPage || target instanceof PDFDocument) {
				final ISelection selection = ((ISelectionSupport) getViewer()).getSelection();
				final Menu menu = WidgetContributionTools.createMenu((Control) ((IComponent) ((IViewPart) getViewer()).getComponent()).getImpl(),
																			getViewer(), selection, new Point2D.Float(event.x, event.y));
				if (menu != null) {
					menu.setVisible(true);
				}
			}
		}
	}

	/**
	 * Clears the active element when the event point lies outside the decomposer's bounds for the
	 * active annotation; does nothing when no annotation is active.
	 */
	protected void checkActiveAnnotation(final EdgetEvent event) {
		if (getActiveAnnotation() == null) {
			return;
		}
		if (!getDecomposer().getBounds(getActiveAnnotation()).contains(event.x, event.y)) {
			setActiveElement(null);
		}
	}

	/**
	 * Supplies the interactive annotation filter from AnnotationTools.
	 */
	protected AnnotationTools.IAnnotationFilter createAnnotationFilter() {
		return AnnotationTools.ANNOTATION_FILTER_INTERACTIVE;
	}

	protected IPageRenderer createAnnotationRenderer() {
		return new FormViewRenderer() {
			@Override
			public void renderAnnotation(final PDAnnotation annotation, final Map renderOptions,
											final IGraphicsContext context) {
				// The annotation is drawn by super first; the checks below only decide whether a
				// selection outline goes on top of it.
				super.renderAnnotation(annotation, renderOptions, context);

				// hidden annotations are never rendered
				if (annotation.isHidden()) {
					return;
				}

				if (!PageRenderingOption.isPrintMode(renderOptions)) {
					// noview annotations only appear in print mode
					if (annotation.isNoView()) {
						return;
					}
				}

				// Only annotations that are both selected and designable (markup) get an outline.
				if (PDFEditSession.this.isSelected(annotation) && PDFEditSession.this.isDesignable(annotation)) {
					PDFEditSession.this.renderSelectionRectangle(annotation, renderOptions, context);
				}
			}
		};
	}

	/**
	 * Picks a title and message from the selection. A single designable annotation uses its
	 * designer label as the title. Several designable annotations use generic strings, and a
	 * document selection uses document strings. Anything else becomes an empty selection.
	 */
	protected void doProperties(final ISelection selectionP, final boolean modify) {
		ISelection selection = selectionP;
		String title = null;
		String message = null;
		if (isDesignable(selection)) {
			if (selection.getSize() == 1) {
				final PDAnnotation annotation = (PDAnnotation) selection.getFirstElement();
				title = lookupAnnotationDesigner(annotation).getAnnotationLabel(annotation);
				message = Msg.getString("PDFEditSession.EditLabelAnnotation", title);
			} else {
				message = Msg.getString("PDFEditSession.EditLabelAnnotations");
				title = Msg.getString("PDFEditSession.PropertiesTitleAnnotations");
			}
		} else if (SelectionTools.hasType(selection, PDFDocument.class)) {
			message = Msg.getString("PDFEditSession.EditLabelDoc");
			title = Msg.getString("PDFEditSession.PropertiesTitleDoc");
		} else {
			selection = new EmptySelection();
		}
		// Example: selecting only a page matches neither branch, so the selection turns empty and
		// the dialog is shown with null elements, null texts and modify false.
		if ((selection != null) && !selection.isEmpty()) {
			showProperties(getViewPart().getApplicationWindow(), selection.getElements(), title, message, modify);
		} else {
			showProperties(getViewPart().getApplicationWindow(), null, null, null, false);
		}
	}

	/**
	 * get the annotation corresponding to the active element
	 *
	 * @return PDAnnotation
	 */
	protected PDAnnotation getActiveAnnotation() {
		final Object element = getActiveElement();
		if (element instanceof PDAnnotation) {
			return (PDAnnotation) element;
		}
		return null;
	}

	/**
	 * When the active annotation is on this page and contains the point, it is passed to the
	 * lookup as the design instance; otherwise null is passed.
	 */
	protected PDAnnotation getAnnotationAt(final PDPage page, final double x, final double y) {
		PDAnnotation designInstance = null;
		if ((getActiveAnnotation() != null) && (getActiveAnnotation().getPage() == page)
				&& AnnotationTools.checkAnnotation(getActiveAnnotation(), x, y, false)) {
			designInstance = getActiveAnnotation();
		}
		return AnnotationTools.getAnnotationAt(page, x, y, getAnnotationFilter(), designInstance, true);
	}

	/**
	 * The active element is cleared first and unconditionally, even when the page has no
	 * implementation or no annotations. After that, each annotation on the page that has a handler
	 * receives pageClose.
	 */
	protected void handlePageClose(final PageEvent event) {
		// the active annotation was on the closing page
		setActiveElement(null);
		final PDPage page = (PDPage) event.getViewerPage().getImpl();
		if (page == null) {
			return;
		}
		final List annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (final Iterator it = annotations.iterator(); it.hasNext();) {
			final PDAnnotation annotation = (PDAnnotation) it.next();
			final IAnnotationHandler handler = lookupAnnotationHandler(annotation);
			if (handler != null) {
				handler.pageClose(event, annotation);
			}
		}
	}

	/**
	 * Same walk over the page's annotations as in handlePageClose, but it calls pageInvisible and
	 * leaves the active element alone.
	 */
	protected void handlePageInvisible(final PageEvent event) {
		final PDPage page = (PDPage) event.getViewerPage().getImpl();
		if (page == null) {
			return;
		}
		final List annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (final Iterator it = annotations.iterator(); it.hasNext();) {
			final PDAnnotation annotation = (PDAnnotation) it.next();
			final IAnnotationHandler handler = lookupAnnotationHandler(annotation);
			if (handler != null) {
				handler.pageInvisible(event, annotation);
			}
		}
	}

	/**
	 * Same walk over the page's annotations, calling pageOpen on each handler.
	 */
	protected void handlePageOpen(final PageEvent event) {
		final PDPage page = (PDPage) event.getViewerPage().getImpl();
		if (page == null) {
			return;
		}
		final List annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (final Iterator it = annotations.iterator(); it.hasNext();) {
			final PDAnnotation annotation = (PDAnnotation) it.next();
			final IAnnotationHandler handler = lookupAnnotationHandler(annotation);
			if (handler != null) {
				handler.pageOpen(event, annotation);
			}
		}
	}

	/**
	 * Same walk over the page's annotations, calling pageVisible on each handler.
	 */
	protected void handlePageVisible(final PageEvent event) {
		final PDPage page = (PDPage) event.getViewerPage().getImpl();
		if (page == null) {
			return;
		}
		final List annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (final Iterator it = annotations.iterator(); it.hasNext();) {
			final PDAnnotation annotation = (PDAnnotation) it.next();
			final IAnnotationHandler handler = lookupAnnotationHandler(annotation);
			if (handler != null) {
				handler.pageVisible(event, annotation);
			}
		}
	}

	@Override
	protected boolean isDesignable(final PDAnnotation annotation) {
		// only markup annotations are designable here
		return super.isDesignable(annotation) && annotation.isMarkupAnnotation();
	}

	/**
	 * The handler of the annotation that was active before the press gets the event first. super
	 * may then switch the active element, and a newly active annotation's handler is also
	 * notified. When the active annotation did not change, it is not notified twice.
	 */
	@Override
	protected void mousePressed(final EdgetEvent event, final Object target) {
		PDAnnotation annotation = null;
		annotation = getActiveAnnotation();
		if (annotation != null) {
			final IAnnotationHandler handler = lookupAnnotationHandler(annotation);
			if (handler != null) {
				handler.mousePressed(event, annotation);
			}
		}
		// changes active element when clicking on another annotation
		super.mousePressed(event, target);
		// notify a newly activated annotation as well
		final PDAnnotation activeAnnotation = getActiveAnnotation();
		if (activeAnnotation != null && activeAnnotation != annotation) {
			final IAnnotationHandler handler = lookupAnnotationHandler(activeAnnotation);
			if (handler != null) {
				handler.mousePressed(event, activeAnnotation);
			}
		}
	}

	/**
	 * A popup over a designable selection shows the annotation menu and skips the handler.
	 * Otherwise checkActiveAnnotation may deactivate the annotation when the release falls outside
	 * its bounds, and only a still active annotation's handler gets mouseReleased.
	 */
	@Override
	protected void mouseReleased(final EdgetEvent event, final Object target) {
		super.mouseReleased(event, target);

		boolean popup = false;
		if (event.isPopupEvent()) {
			final ISelection selection = ((ISelectionSupport) getViewer()).getSelection();
			if (isDesignable(selection)) {
				popup = true;
				final Menu menu = WidgetContributionTools.createMenu((Control) ((IComponent) ((IViewPart) getViewer()).getComponent()).getImpl(),
																			getViewer(), selection, new Point2D.Float(event.x, event.y));
				if (menu != null) {
					menu.setVisible(true);
				}
			}
		}
		if (!popup) {
			checkActiveAnnotation(event);
			if (getActiveAnnotation() != null) {
				final IAnnotationHandler handler = lookupAnnotationHandler(getActiveAnnotation());
				if (handler != null) {
					handler.mouseReleased(event, getActiveAnnotation());
				}
			}
		}
	}

	@Override
	protected void onActivationChanged(final Object oldValue, final Object newValue) {
		super.onActivationChanged(oldValue, newValue);
	}

	protected void onKeyDown(final EdgetEvent event) {
		if (getActiveAnnotation() != null) {
			final IAnnotationHandler handler = lookupAnnotationHandler(getActiveAnnotation());
			if (handler != null) {
				handler.keyPressed(event, getActiveAnnotation());
			}
		}
	}

	protected void onKeyUp(final EdgetEvent event) {
		if (getActiveAnnotation() != null) {
			final IAnnotationHandler handler = lookupAnnotationHandler(getActiveAnnotation());
			if (handler != null) {
				handler.keyReleased(event, getActiveAnnotation());
			}
		}
	}

	/**
	 * Moves with a button held down go only to the active annotation's handler, as drags.
	 */
	protected void onMouseMoveDown(final EdgetEvent event) {
		if (getActiveAnnotation() != null) {
			final IAnnotationHandler handler = lookupAnnotationHandler(getActiveAnnotation());
			if (handler != null) {
				handler.mouseDragged(event, getActiveAnnotation());
			}
		}
	}

	/**
	 * Tracks hovering. Example: moving from annotation A onto B sends mouseExited to A's handler,
	 * disarms, arms B and sends mouseEntered to B. Staying over the same target returns early, so
	 * no repeated notifications follow. Moving onto empty space only exits and disarms.
	 */
	protected void onMouseMoveUp(final EdgetEvent event) {
		final PDAnnotation target = determineAnnotation(event);
		if (getArmedAnnotation() == target) {
			return;
		}
		if (getArmedAnnotation() != null) {
			final IAnnotationHandler handler = lookupAnnotationHandler(getArmedAnnotation());
			if (handler != null) {
				handler.mouseExited(event, getArmedAnnotation());
			}
			doDisarm();
		}
		if (target == null) {
			return;
		}
		setArmedAnnotation(target);
		final IAnnotationHandler handler = lookupAnnotationHandler(target);
		if (handler != null) {
			handler.mouseEntered(event, target);
		}
	}

	/**
	 * Acts only when no annotation is active: it focuses the first widget annotation on the
	 * viewer's current page and consumes the event. With an active annotation, nothing happens
	 * here.
	 */
	protected void onTraverse(final EdgetEvent event) {
		if (getActiveAnnotation() == null) {
			final PDPage page = (PDPage) ((PDFViewerPage) ((AbstractPDFViewer) getViewer()).getCurrentPage()).getImpl();
			final List annotations = page.getAnnotations();
			if (annotations == null) {
				return;
			}
			for (final Iterator it = annotations.iterator(); it.hasNext();) {
				final PDAnnotation annotation = (PDAnnotation) it.next();
				if (annotation.isWidgetAnnotation()) {
					setFocus(annotation, true);
					event.consume();
					break;
				}
			}
		}
	}

	/**
	 * Colours: the active element is red, any other selected annotation is orange (255, 180, 0),
	 * and the rest are blue.
	 */
	protected void renderSelectionRectangle(final PDAnnotation annotation, final Map renderOptions,
											final IGraphicsContext context) {
		Color color = null;
		if (getActiveElement() == annotation) {
			color = Color.RED;
		} else if (isSelected(annotation)) {
			color = new Color(255, 180, 0);
		} else {
			color = Color.BLUE;
		}
		AnnotationTools.renderBounds(annotation, color, context);
	}

	/**
	 * Returns true only when a handler took the focus change; gaining focus selects the annotation
	 * alone and makes it the active one, and losing it clears the viewer selection and the active
	 * element (so traversal starts again at the page's first widget).
	 */
	protected boolean setFocus(final Object object, final boolean focus) {
		// Objects that are not annotations, and annotations without a handler, return false
		// without touching the selection or the active element.
		if (object instanceof PDAnnotation) {
			final PDAnnotation annotation = (PDAnnotation) object;
			final IAnnotationHandler handler = lookupAnnotationHandler(annotation);
			if (handler != null) {
				handler.setFocus(getViewer(), annotation, focus);
				setActiveElement(focus ? annotation : null);
				if (focus) {
					setViewerSelection(new SingleObjectSelection(annotation));
				} else {
					setViewerSelection(null);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * super starts first; then the page listener is added, and the current focus support is saved
	 * before being replaced by one whose basicSetFocus calls this session's setFocus.
	 */
	@Override
	public void start() {
		super.start();
		final AbstractPDFViewer viewer = (AbstractPDFViewer) getViewer();
		viewer.addPageListener(listenerPageState);
		previousFocusHandler = FocusSupport.get(viewer);
		FocusSupport.set(new CommonFocusSupport() {
			protected boolean basicSetFocus(final Object object, final boolean focus) {
				return PDFEditSession.this.setFocus(object, focus);
			}
		}, viewer);
	}

	/**
	 * Undoes start() in reverse order: the saved focus support goes back, the listener is removed,
	 * and super stops last.
	 */
	@Override
	public void stop() {
		FocusSupport.set(previousFocusHandler, getViewer());
		((IPagedViewer) getViewer()).removePageListener(listenerPageState);
		super.stop();
	}

	protected void updateProperties(final ISelection selection) {
		doProperties(selection, false);
	}

	/**
	 * Scrolling applies to every context except an annotation.
	 */
	protected boolean useScroll(final Object context) {
		return !(context instanceof PDAnnotation);
	}

	protected boolean useSelectionRectangle() {
		return false;
	}

}
