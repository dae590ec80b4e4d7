/*
 * Draws a transient 2-pixel outline around one annotation's rectangle on the viewer's edit canvas.
 * On construction, init brings the annotation's page into view and registers a listener on the
 * viewer's selection attribute. A mouse down or a selection change disposes the marker, which
 * unregisters the listener and redraws the canvas to erase the outline. Painting happens only
 * while the viewer's current page is the annotation's page.
 */
package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.CommonEdget;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.swt.SWTTools;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IScrollSupport;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;

public class AnnotationMarker extends CommonEdget {

	private PDAnnotation annotation;

	private PDPage page;

	private IViewer viewer;

	/**
	 * Captured once in init, so later changes to the annotation's rectangle do not change what is
	 * painted.
	 */
	private Rectangle2D rect;

	private final Color GREEN;

	private final Color WHITE;

	/**
	 * A listener that disposes the marker on a selection change in the
	 * viewer.
	 */
	private INotificationListener listenViewerSelectionChange = new AttributeChangeListener(
			"selection") {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			dispose();
		}
	};

	/**
	 * init runs last because it reads annotation and viewer, which must already be set.
	 */
	public AnnotationMarker(PDAnnotation annot, IViewer viewer) {
		super(((GEditControl) ((IComponent) ((IViewPart) viewer).getComponent())
				.getImpl()).getCanvas(), 2);
		annotation = annot;
		this.viewer = viewer;
		GREEN = getDisplay().getSystemColor(SWT.COLOR_GREEN);
		WHITE = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		init();
	}

	@Override
	public void dispose() {
		// The listener is removed first so the viewer no longer calls back into a disposed marker;
		// the final redraw clears the painted outline.
		doRemoveListeners();
		super.dispose();
		getEdgetCanvas().redraw();
	}

	/**
	 * Add a listener that listens for selection change in the viewer.
	 * As a oneshot control, the marker will be removed on the first selection
	 * change.
	 * 
	 */
	protected void doAddListeners() {
		getViewer().addNotificationListener(AttributeChangedEvent.ID,
				listenViewerSelectionChange);
	}

	protected void doRemoveListeners() {
		getViewer().removeNotificationListener(AttributeChangedEvent.ID,
				listenViewerSelectionChange);
	}

	public PDAnnotation getAnnotation() {
		return annotation;
	}

	protected PDPage getCurrentPage() {
		if (getViewer() instanceof PagedDocumentViewPartProcessor) {
			return (PDPage) ((PagedDocumentViewPartProcessor) getViewer())
					.getCurrentPage().getImpl();
		}
		return null;
	}

	/**
	 * The page is resolved from the annotation once and then cached.
	 */
	protected PDPage getPage() {
		if (page == null) {
			page = PDAnnotationTools.getPage(getAnnotation());
		}
		return page;
	}

	protected int getPageIndex() {
		return getPage().getNodeIndex();
	}

	public IViewer getViewer() {
		return viewer;
	}

	protected void init() {
		rect = annotation.getRectangle().toNormalizedRectangle();
		// Page selection and scrolling apply only to viewers with the matching capability; other
		// viewers just get the listener and the redraw.
		if (getViewer() instanceof IPagedViewer) {
			((IPagedViewer) getViewer()).selectPage(getPageIndex());
		}
		if (getViewer() instanceof IScrollSupport) {
			((IScrollSupport) getViewer()).scrollVisibleRectTo(getAnnotation()
					.getRectangle().toNormalizedRectangle());
		}
		doAddListeners();
		getEdgetCanvas().redraw();
	}

	public void invalidateHotSpot() {
		// Before init sets rect nothing is invalidated; afterwards the rectangle's area in model
		// coordinates is redrawn.
		if (rect != null) {
			redrawModel(rect.getX(), rect.getY(), rect.getWidth(), rect
					.getHeight());
		}
	}

	protected boolean isPageOk() {
		// getCurrentPage returns null for viewers that are not PagedDocumentViewPartProcessor, and
		// the page then does not count as shown.
		PDPage currentPage = getCurrentPage();
		// Pages count as the same only when they share the identical underlying COS object.
		return currentPage != null
				&& currentPage.cosGetObject() == getPage().cosGetObject();
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		dispose();
	}

	@Override
	protected void onPaintAlways(EdgetEvent event) {
		// On any other page the outline would land at the same coordinates over unrelated content,
		// so painting is skipped.
		if (!isPageOk()) {
			return;
		}
		GC gc = event.gc;
		gc.setAntialias(SWT.OFF);
		gc.setForeground(GREEN);
		gc.setBackground(WHITE);
		gc.setLineWidth(2);
		Path path = SWTTools.toPath(gc.getDevice(), rect.getPathIterator(null));
		gc.drawPath(path);
		// The Path is created on each paint and holds native resources, so it is disposed each
		// time.
		path.dispose();
	}
}
