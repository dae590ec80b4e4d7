package com.rentatix.application.processor.interactive;

import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.application.processor.DocumentViewPartProcessor;

import de.obvara.app.activity.common.IComponent;
import de.obvara.cwt.swt.environment.CwtSwtGraphicsContext;
import de.obvara.document.location.ILocationSupport;
import de.obvara.document.location.Location;
import de.obvara.document.location.LocationManager;
import de.obvara.document.model.IDocument;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.viewer.common.CommonViewerPage;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPageListener;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IScrollSupport;
import de.obvara.viewer.model.PageEvent;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A document viewer showing one page of a paged document at a time (PDF pages, the images of an
 * image container) on a {@link GEditControl}: page navigation, zoom (fit modes or a scale),
 * scrolling, page listeners and the location history of the pages shown.
 * <p>
 * The model coordinates are those of the page (points for PDF, pixels for images, y upwards for
 * PDF as the page says); {@link #getTransform()} maps them onto the canvas: scaled by
 * {@link #getScale()}, shifted by the borders and the scroll position.
 *
 * @param <D>
 *            the document class
 * @param <DI>
 *            the document's implementation
 * @param <P>
 *            the viewer page class
 * @param <PI>
 *            the page's implementation (PDPage, IImageEntry)
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class PagedDocumentViewPartProcessor<D extends IDocument, DI, P extends CommonViewerPage<PI>, PI>
		extends DocumentViewPartProcessor<D, DI>
		implements IPagedViewer<D, DI, P, PI>, IScrollSupport, IGEditModel, ILocationSupport,
		IApplicationSubject<PagedDocumentViewPartProcessor<D, DI, P, PI>> {

	/** The canvas showing the page. */
	protected EdgetCanvas canvas;

	/** The next redraw clears the canvas first (the page tree changed). */
	protected boolean clearComponent;

	/** The page shown. */
	protected P currentPage;

	/** The model rectangle of the current page. */
	protected Rectangle2D currentPageBox = new Rectangle2D.Double();

	/** The page count of the document. */
	protected int currentPageCount;

	/** The index of the current page. */
	protected int currentPageIndex = -1;

	/** The space (device pixels) left and right of the page. */
	protected int horizontalBorder;

	/** The distance of two raster lines. */
	protected float rasterDelta;

	/** The unit of {@link #rasterDelta}. */
	protected EnumDistanceUnit rasterUnit;

	/** Render the slow parts of a page in the background. */
	protected boolean renderConcurrent;

	/** The control hosting the canvas (the viewer's component). */
	protected GEditControl root;

	/** The distance of two ruler ticks. */
	protected float rulerDelta;

	/** The unit of {@link #rulerDelta}. */
	protected EnumDistanceUnit rulerUnit;

	/** Show the raster. */
	protected boolean showRaster;

	/** Show the rulers. */
	protected boolean showRuler;

	/** Nested updates; redraws are held back while it is above 0. */
	protected int updateNesting;

	/** The space (device pixels) above and below the page. */
	protected int verticalBorder;

	/** The zoom mode. */
	protected EnumZoom zoom = EnumZoom.Original;

	private final List<IPageListener> pageListeners = new ArrayList<IPageListener>();

	private Repainter repainter;

	private double scale = 1.0;

	private int scrollX;

	private int scrollY;

	protected PagedDocumentViewPartProcessor(IFactory factory, D document) {
		super(factory, document);
	}

	public void addPageListener(IPageListener listener) {
		synchronized (pageListeners) {
			// A listener already registered is not added twice, so it gets each page event only
			// once.
			if (!pageListeners.contains(listener)) {
				pageListeners.add(listener);
			}
		}
	}

	/**
	 * Brings the rulers up to date (the control draws them from the model); redraws them here.
	 */
	protected void adjustRulers() {
		if (root != null && !root.isDisposed()) {
			root.redraw();
		}
	}

	/**
	 * Fits the scroll bars to the page at the current scale and the size of the canvas.
	 */
	protected void adjustScrollBars() {
		if (canvas == null || canvas.isDisposed()) {
			return;
		}
		Rectangle area = canvas.getClientArea();
		int width = getDeviceWidth();
		int height = getDeviceHeight();
		// Clamps the scroll position to 0..(device size - visible size). For example, a page 800
		// pixels wide in a 600 pixel area scrolls within 0..200. A page smaller than the area
		// gives a negative upper bound, so the position becomes 0.
		scrollX = Math.max(0, Math.min(scrollX, width - area.width));
		scrollY = Math.max(0, Math.min(scrollY, height - area.height));
		adjustScrollBar(canvas.getHorizontalBar(), width, area.width, scrollX);
		adjustScrollBar(canvas.getVerticalBar(), height, area.height, scrollY);
	}

	private void adjustScrollBar(ScrollBar bar, int total, int visible, int position) {
		if (bar == null) {
			return;
		}
		bar.setMinimum(0);
		// The maximum must be above the minimum 0 for SWT to accept it, hence at least 1. The
		// thumb is also kept at 1 or more.
		bar.setMaximum(Math.max(total, 1));
		bar.setThumb(Math.max(1, Math.min(visible, total)));
		// A page step is the visible size less one line step (20), so the last line stays in view
		// after paging.
		bar.setPageIncrement(Math.max(1, visible - 20));
		bar.setIncrement(20);
		bar.setSelection(position);
		// The bar is hidden when the whole extent fits into the visible area.
		bar.setVisible(total > visible);
	}

	/**
	 * The component published for the control (the root control wrapped).
	 */
	protected abstract IComponent basicCreateComponent();

	/**
	 * A location (for the history) on the current page.
	 */
	protected abstract Location<PI> basicCreateLocation();

	/**
	 * The task painting the slow parts of the pages in the background.
	 */
	protected abstract RepaintTask<P> basicCreateRepaintTask(Repainter repainter, Event event, int width,
			int height);

	/**
	 * The viewer page for a page of the document.
	 */
	protected abstract P basicCreateViewerPage(PI page);

	/**
	 * Redraws the canvas unless updates are held back.
	 */
	protected void basicRedraw() {
		// Nothing is drawn while updates are held back, without a live canvas, or without a page.
		if ((updateNesting > 0) || (canvas == null) || canvas.isDisposed() || (currentPage == null)) {
			return;
		}
		// The order matters. A fit zoom may change the scale, the scale changes the device size
		// the scroll bars are clamped to, and the transform is set last from the clamped scroll
		// position.
		recomputeModel();
		adjustScrollBars();
		adjustRulers();
		if (clearComponent) {
			clearComponent = false;
		}
		canvas.setTransform(getTransform());
		canvas.redraw();
	}

	@Override
	protected void basicStop() throws Exception {
		// The background repainter goes first, so no pending task redraws while the page is being
		// closed.
		if (repainter != null) {
			repainter.dispose();
			repainter = null;
		}
		// The current page gets its close notification before the stop is passed on.
		PI page = currentPage == null ? null : currentPage.getImpl();
		if (page != null) {
			notifyOldPage(page);
			triggerTypedPageClose();
		}
		super.basicStop();
	}

	/**
	 * Makes the page with the scale in view (scale and zoom mode are kept, the scroll position
	 * changes).
	 */
	protected void centerPoint(Point2D modelPoint) {
		Point2D device = getTransform().transform(modelPoint, null);
		Rectangle area = canvas == null ? new Rectangle(0, 0, 0, 0) : canvas.getClientArea();
		// Moves the scroll position by the point's distance from the canvas centre. For example, a
		// point at device x 700 in a 600 pixel area adds 400 to scrollX. The next redraw clamps
		// the result.
		scrollX += (int) Math.round(device.getX() - area.width / 2.0);
		scrollY += (int) Math.round(device.getY() - area.height / 2.0);
		redraw();
	}

	/**
	 * Creates the viewer's control (a {@link GEditControl} with the canvas) in the parent.
	 */
	@Override
	public void createComponent(IComponent parent) {
		Composite composite = (Composite) parent.getImpl();
		root = new GEditControl(composite, SWT.NONE);
		root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		root.setModel(this);
		canvas = root.getCanvas();
		// Painting goes through paintPage, which draws the background, the white page and then the
		// page content.
		canvas.setModelPainter(event -> paintPage(new PaintEvent(event)));
		canvas.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				onResize();
			}
		});
		canvas.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				onGEditDispose();
			}
		});
		ScrollBar hBar = canvas.getHorizontalBar();
		if (hBar != null) {
			hBar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// Scrolling leaves the scale unchanged, so only the transform and the canvas
					// are refreshed, without recomputing the model or the scroll bars.
					scrollX = canvas.getHorizontalBar().getSelection();
					canvas.setTransform(getTransform());
					canvas.redraw();
				}
			});
		}
		ScrollBar vBar = canvas.getVerticalBar();
		if (vBar != null) {
			vBar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					scrollY = canvas.getVerticalBar().getSelection();
					canvas.setTransform(getTransform());
					canvas.redraw();
				}
			});
		}
		// The repainter delivers finished background tasks to onRepaint.
		repainter = new Repainter(task -> onRepaint((RepaintTask<P>) task));
		setComponent(basicCreateComponent());
		// A page chosen before the control existed is kept; otherwise the first page is shown.
		if (currentPage == null) {
			setPage(extractFirstPage());
		}
		redraw();
	}

	/**
	 * The first page of the document.
	 */
	protected abstract PI extractFirstPage();

	/**
	 * The last page of the document.
	 */
	protected abstract PI extractLastPage();

	/**
	 * The page after the current one, or null.
	 */
	protected abstract PI extractNextPage();

	/**
	 * The page at the index (0 based).
	 */
	protected abstract PI extractPage(int index);

	/**
	 * The page before the current one, or null.
	 */
	protected abstract PI extractPreviousPage();

	public EdgetCanvas getCanvas() {
		return canvas;
	}

	public P getCurrentPage() {
		return currentPage;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	protected int getDeviceHeight() {
		// Example: a page 842 high at scale 0.5 with a vertical border of 10 gives ceil(421) + 20
		// = 441 pixels.
		return (int) Math.ceil(currentPageBox.getHeight() * scale) + 2 * verticalBorder;
	}

	protected int getDeviceWidth() {
		return (int) Math.ceil(currentPageBox.getWidth() * scale) + 2 * horizontalBorder;
	}

	/**
	 * The model rectangle of the current page.
	 */
	public Rectangle2D getGEditModelRect() {
		// Returns a copy, so callers cannot change the page box held here.
		return (Rectangle2D) currentPageBox.clone();
	}

	public int getPageCount() {
		return currentPageCount;
	}

	/**
	 * A viewer page for the page at the index (not the current page).
	 */
	public P getPageAt(int index) {
		PI page = extractPage(index);
		// Builds a new viewer page on every call; the current page is not reused.
		return page == null ? null : basicCreateViewerPage(page);
	}

	public float getRasterDelta() {
		return rasterDelta;
	}

	public EnumDistanceUnit getRasterUnit() {
		return rasterUnit;
	}

	public float getRulerDelta() {
		return rulerDelta;
	}

	public EnumDistanceUnit getRulerUnit() {
		return rulerUnit;
	}

	/**
	 * The name used when asking to save changes.
	 */
	protected String getSaveChangesName() {
		return getShortName();
	}

	// Synchronized like the writes in setScale, setZoom and recomputeModel.
	public synchronized double getScale() {
		return scale;
	}

	/**
	 * Page space to canvas: scaled and shifted by border and scroll position.
	 */
	protected synchronized AffineTransform getBaseTransform() {
		AffineTransform transform = new AffineTransform();
		// The translation comes before the scale, so border and scroll stay in device pixels.
		// Example: scale 2, border 10, scrollX 30 maps model x 100 to 100*2 + 10 - 30 = 180.
		transform.translate(horizontalBorder - scrollX, verticalBorder - scrollY);
		transform.scale(scale, scale);
		return transform;
	}

	/**
	 * Model to canvas: the current page's own transform (model to page space, y down), then
	 * scaled and shifted by border and scroll position.
	 */
	public synchronized AffineTransform getTransform() {
		AffineTransform transform = getBaseTransform();
		if (currentPage != null) {
			// Concatenation applies the page's own transform to model points first, before the
			// scale and the shift.
			transform.concatenate(currentPage.getTransform());
		}
		return transform;
	}

	/**
	 * The part of the page (model coordinates) visible on the canvas.
	 */
	public Rectangle2D getVisibleRect() {
		if (canvas == null || canvas.isDisposed()) {
			return getGEditModelRect();
		}
		Rectangle area = canvas.getClientArea();
		try {
			// The canvas area is mapped back into the model. A transform that cannot be inverted
			// (for example scale 0) falls back to the whole page.
			AffineTransform inverse = getTransform().createInverse();
			return inverse.createTransformedShape(new Rectangle2D.Double(area.x, area.y, area.width, area.height))
					.getBounds2D();
		} catch (NoninvertibleTransformException e) {
			return getGEditModelRect();
		}
	}

	public EnumZoom getZoom() {
		return zoom;
	}

	public boolean isRenderConcurrent() {
		return renderConcurrent;
	}

	public boolean isShowRaster() {
		return showRaster;
	}

	public boolean isShowRuler() {
		return showRuler;
	}

	/**
	 * A new page becomes the current one.
	 */
	protected void notifyNewPage(PI page) {
		// nothing by default
	}

	/**
	 * The current page is about to be replaced.
	 */
	protected void notifyOldPage(PI page) {
		// nothing by default
	}

	/**
	 * The canvas was disposed: the control is gone.
	 */
	protected void onGEditDispose() {
		if (repainter != null) {
			repainter.cancel();
		}
		canvas = null;
		root = null;
	}

	/**
	 * Paints the slow parts of the pages of the task (in the repainter's thread), then redraws.
	 */
	protected void onRepaint(RepaintTask<P> task) {
		// A cancelled task causes no redraw.
		if (task.isCancelled()) {
			return;
		}
		// The canvas is read once into a local, because onGEditDispose may set the field to null.
		// The redraw is posted with asyncExec because SWT widgets may only be touched on the
		// display thread, not the repainter's.
		final EdgetCanvas c = canvas;
		if (c != null && !c.isDisposed()) {
			c.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!c.isDisposed()) {
						c.redraw();
					}
				}
			});
		}
	}

	protected void onResize() {
		// For a fit zoom, setZoom runs again so the scale follows the new canvas size. This also
		// fires a "zoom" event with equal old and new values.
		if (zoom != null && zoom.isFit()) {
			setZoom(zoom);
		} else {
			redraw();
		}
	}

	/**
	 * Paints the page: background, then the page (fast parts, then the slow parts).
	 */
	protected void paintPage(PaintEvent event) {
		P page = currentPage;
		if (page == null || canvas == null) {
			return;
		}
		event.gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		event.gc.fillRectangle(event.x, event.y, event.width, event.height);
		// The page rectangle (0, 0, width, height) is in page space, so only the base transform
		// applies to it, not the page's own transform.
		Rectangle2D pageRect = getBaseTransform()
				.createTransformedShape(new Rectangle2D.Double(0, 0, page.getWidth(), page.getHeight())).getBounds2D();
		event.gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		event.gc.fillRectangle((int) pageRect.getX(), (int) pageRect.getY(), (int) Math.ceil(pageRect.getWidth()),
				(int) Math.ceil(pageRect.getHeight()));
		CwtSwtGraphicsContext gc = new CwtSwtGraphicsContext(event.gc, canvas.getDisplay());
		try {
			gc.setTransform(getTransform());
			page.paintFast(gc);
			page.paintSlow(gc);
		} catch (RuntimeException e) {
			de.obvara.tools.yalf.common.LogTools.getLogger(PagedDocumentViewPartProcessor.class).log(
					de.obvara.tools.yalf.api.Level.WARN, "painting " + page + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Recomputes the scale of a fit zoom; a changed scale is announced as "scale".
	 */
	protected void recomputeModel() {
		if (zoom != null && zoom.isFit() && canvas != null && !canvas.isDisposed()) {
			Rectangle area = canvas.getClientArea();
			// The space for the page is the client area minus both borders. It can be zero or
			// negative on a small canvas, so only a positive scale is taken.
			double newScale = zoom.computeScale(currentPageBox.getWidth(), currentPageBox.getHeight(),
					area.width - 2 * horizontalBorder, area.height - 2 * verticalBorder, scale);
			if (newScale > 0 && newScale != scale) {
				double old;
				// The scale is swapped under the lock, and the event is fired outside it.
				synchronized (this) {
					old = scale;
					scale = newScale;
				}
				triggerChanged("scale", Double.valueOf(old), Double.valueOf(newScale)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Redraws everything.
	 */
	public void redraw() {
		basicRedraw();
	}

	/**
	 * Rebuilds the view of the current page.
	 */
	@Override
	protected void redisplayAll() {
		clearComponent = true;
		redraw();
	}

	public void removePageListener(IPageListener listener) {
		synchronized (pageListeners) {
			pageListeners.remove(listener);
		}
	}

	/**
	 * Scrolls so that the model rectangle is visible: one visible already stays where it is, else
	 * (and a point always) it comes to the top left of the canvas.
	 */
	public void scrollVisibleRectTo(Rectangle2D rect) {
		// A null rectangle is ignored. An empty rectangle (a point) always scrolls, even when it
		// already lies in view.
		if (rect == null || (!rect.isEmpty() && getVisibleRect().contains(rect))) {
			return;
		}
		Rectangle2D device = getTransform().createTransformedShape(rect).getBounds2D();
		// The rectangle's top left ends up just inside the borders. For example, a device x of 250
		// with a border of 10 adds 240 to scrollX.
		scrollX += (int) Math.round(device.getX() - horizontalBorder);
		scrollY += (int) Math.round(device.getY() - verticalBorder);
		redraw();
	}

	public void selectFirstPage() {
		setPage(extractFirstPage());
	}

	public void selectLastPage() {
		setPage(extractLastPage());
	}

	public void selectNextPage() {
		// With no page shown, both next and previous go to the first page.
		PI next = currentPage == null ? extractFirstPage() : extractNextPage();
		if (next != null) {
			setPage(next);
		}
	}

	public void selectPage(int index) {
		// A negative index is ignored. An index past the end is ignored only if extractPage
		// returns null for it.
		if (index < 0) {
			return;
		}
		PI page = extractPage(index);
		if (page != null) {
			setPage(page);
		}
	}

	public void selectPreviousPage() {
		PI previous = currentPage == null ? extractFirstPage() : extractPreviousPage();
		if (previous != null) {
			setPage(previous);
		}
	}

	/**
	 * Goes to the page of the location (from the location history).
	 */
	public void setLocation(Location<PI> location) {
		if (location != null && location.getTarget() != null) {
			// Going back through the history does not record the page again, so the history is not
			// extended by its own navigation.
			showPage(location.getTarget(), false);
		}
	}

	/**
	 * Shows the page and records it in the location history.
	 */
	public void setPage(PI page) {
		showPage(page, true);
	}

	public void setRasterDelta(float rasterDelta) {
		this.rasterDelta = rasterDelta;
		redraw();
	}

	public void setRasterUnit(EnumDistanceUnit rasterUnit) {
		this.rasterUnit = rasterUnit;
		redraw();
	}

	public void setRenderConcurrent(boolean renderConcurrent) {
		this.renderConcurrent = renderConcurrent;
	}

	public void setRulerDelta(float rulerDelta) {
		this.rulerDelta = rulerDelta;
		redraw();
	}

	public void setRulerUnit(EnumDistanceUnit rulerUnit) {
		this.rulerUnit = rulerUnit;
		redraw();
	}

	/**
	 * A fixed scale (the zoom becomes {@link EnumZoom#Custom}).
	 */
	public void setScale(double newScale) {
		// A zero or negative scale is ignored. Switching the zoom to Custom stops a resize or
		// redraw from replacing the scale with a fit value.
		if (newScale <= 0) {
			return;
		}
		double old;
		synchronized (this) {
			old = scale;
			scale = newScale;
			zoom = EnumZoom.Custom;
		}
		redraw();
		triggerChanged("scale", Double.valueOf(old), Double.valueOf(newScale)); //$NON-NLS-1$
	}

	/**
	 * The scale that fits the model rectangle into the canvas, scrolled to it.
	 */
	public void setScaleFitRect(Rectangle2D rect) {
		if (rect == null || rect.isEmpty() || canvas == null || canvas.isDisposed()) {
			return;
		}
		Rectangle area = canvas.getClientArea();
		// Example: an area of 800x600 with borders of 10 and a rectangle of 390x290 gives
		// min(780/390, 580/290) = 2.
		double fit = Math.min((area.width - 2.0 * horizontalBorder) / rect.getWidth(),
				(area.height - 2.0 * verticalBorder) / rect.getHeight());
		if (fit > 0) {
			// The scale is set first, so the scrolling uses the transform at the new scale.
			setScale(fit);
			scrollVisibleRectTo(rect);
		}
	}

	public void setShowRaster(boolean showRaster) {
		this.showRaster = showRaster;
		redraw();
	}

	public void setShowRuler(boolean showRuler) {
		this.showRuler = showRuler;
		redraw();
	}

	public void setZoom(EnumZoom newZoom) {
		// Current means "keep what is shown" and changes nothing. Original resets the scale to 1.
		// Fit modes get their scale in the redraw, from recomputeModel.
		if (newZoom == null || newZoom == EnumZoom.Current) {
			return;
		}
		EnumZoom old = zoom;
		if (newZoom == EnumZoom.Original) {
			synchronized (this) {
				scale = 1.0;
			}
		}
		zoom = newZoom;
		redraw();
		triggerChanged("zoom", old, newZoom); //$NON-NLS-1$
	}

	/**
	 * Makes the page the current one.
	 */
	protected void showPage(PI page, boolean record) {
		if (page == null) {
			return;
		}
		P oldPage = currentPage;
		// The same page object shown again causes no events, no history entry and no scroll reset.
		if (oldPage != null && oldPage.getImpl() == page) {
			return;
		}
		if (oldPage != null) {
			// Invisible, notifyOldPage and close run while currentPage is still the old page,
			// because the events are built from currentPage.
			triggerTypedPageInvisible();
			notifyOldPage(oldPage.getImpl());
			triggerTypedPageClose();
		}
		P newPage = basicCreateViewerPage(page);
		synchronized (this) {
			currentPage = newPage;
		}
		// The page box must be updated before the redraw, which sizes the scroll bars and fit
		// scale from it. A new page always starts at the top left.
		updateDerivedPageAttributes(page);
		scrollX = 0;
		scrollY = 0;
		notifyNewPage(page);
		if (record) {
			Location<PI> location = basicCreateLocation();
			if (location != null) {
				location.setTarget(page);
				LocationManager.get(this).add(location);
			}
		}
		redraw();
		triggerChanged("currentPage", oldPage, newPage); //$NON-NLS-1$
		// Open and selected fire after the switch, so their events carry the new page.
		triggerTypedPageOpen();
		triggerTypedPageSelected();
	}

	/**
	 * Tells the listeners that an attribute changed.
	 */
	protected void triggerChanged(Object key, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, newValue));
	}

	protected void triggerTypedPageClose() {
		PageEvent event = new PageEvent(this, currentPage);
		for (IPageListener listener : listeners()) {
			listener.pageClose(event);
		}
	}

	/**
	 * Tells the page listeners that the current page is no longer the visible one.
	 */
	protected void triggerTypedPageInvisible() {
		PageEvent event = new PageEvent(this, currentPage);
		for (IPageListener listener : listeners()) {
			listener.pageInvisible(event);
		}
	}

	protected void triggerTypedPageOpen() {
		PageEvent event = new PageEvent(this, currentPage);
		for (IPageListener listener : listeners()) {
			listener.pageOpen(event);
		}
	}

	/**
	 * Tells the page listeners that the current page is the visible one.
	 */
	protected void triggerTypedPageSelected() {
		PageEvent event = new PageEvent(this, currentPage);
		for (IPageListener listener : listeners()) {
			listener.pageVisible(event);
		}
	}

	private List<IPageListener> listeners() {
		synchronized (pageListeners) {
			// The listeners are called on a copy, so they can add or remove listeners during the
			// notification and no lock is held while they run.
			return new ArrayList<IPageListener>(pageListeners);
		}
	}

	/**
	 * Recomputes what depends on the current page (index, count, page box).
	 */
	protected abstract void updateDerivedPageAttributes(PI page);
}
