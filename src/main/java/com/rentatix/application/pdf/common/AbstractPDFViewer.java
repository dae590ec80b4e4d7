package com.rentatix.application.pdf.common;

import com.rentatix.application.pdf.location.PDFLocation;
import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.pdf.processor.common.DocumentActionProcessor;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.location.LocationManager;
import de.obvara.pdf.app.appearance.common.AppearanceTools;
import de.obvara.pdf.app.observer.PageAnnotationWatchdog;
import de.obvara.pdf.app.observer.PagePresentationWatchdog;
import de.obvara.pdf.app.observer.PageTreeWatchdog;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.rendering.misc.FastPageContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.processor.document.model.IViewer;
import de.obvara.viewer.common.ViewerTools;
import de.obvara.viewer.model.EnumZoom;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Event;

/**
 * The abstract PDF viewer implementation. Don't create viewers directly from
 * this class. This is the base class for all pdf viewer implementations. In
 * general the viewer is the controlling instance for displaying pdf pages and
 * capturing user input (like mouse clicks, menu selections, key inputs).
 * 
 */
public abstract class AbstractPDFViewer extends
		PagedDocumentViewPartProcessor<PDFDocument, PDDocument, PDFViewerPage, PDPage>
		implements IPageRenderingSupport {

	/**
	 * Both the horizontal and the vertical border get this width in the constructor.
	 */
	private static final int BORDERWIDTH = 5;

	/**
	 * @param args
	 *            the arguments; "delta" is read from the "raster" section
	 */
	public static float getRasterDelta(IArgs args) {
		args = ArgTools.getArgs(args, "raster", Args.create());
		return ArgTools.getFloat(args, "delta", 10);
	}

	/**
	 * @param args
	 *            the arguments; "unit" is read from the "raster" section
	 */
	public static EnumDistanceUnit getRasterUnit(IArgs args) {
		args = ArgTools.getArgs(args, "raster", Args.create());
		return (EnumDistanceUnit) ArgTools.getEnumItem(args,
				EnumDistanceUnit.META, "unit");
	}

	/**
	 * @param args
	 *            the arguments; "delta" is read from the "ruler" section
	 */
	public static float getRulerDelta(IArgs args) {
		args = ArgTools.getArgs(args, "ruler", Args.create());
		return ArgTools.getFloat(args, "delta", 10);
	}

	/**
	 * @param args
	 *            the arguments; "unit" is read from the "ruler" section
	 */
	public static EnumDistanceUnit getRulerUnit(IArgs args) {
		args = ArgTools.getArgs(args, "ruler", Args.create());
		return (EnumDistanceUnit) ArgTools.getEnumItem(args,
				EnumDistanceUnit.META, "unit");
	}

	/**
	 * @param args
	 *            the arguments containing the parameter "scale"
	 */
	public static float getScale(IArgs args) {
		return ArgTools.getFloat(args, "scale", 1.0f);
	}

	/**
	 * @param args
	 *            the arguments containing the parameter "zoomMode"
	 */
	public static EnumZoom getZoomMode(IArgs args) {
		return (EnumZoom) ArgTools.getEnumItem(args, EnumZoom.META,
				"zoomMode", EnumZoom.Original);
	}

	/**
	 * @param args
	 *            the arguments; "concurrent" is read from the "rendering"
	 *            section
	 */
	public static boolean isRenderConcurrent(IArgs args) {
		args = ArgTools.getArgs(args, "rendering",
				Args.create());
		return ArgTools.getBool(args, "concurrent",
				true);
	}

	/**
	 * @param args
	 *            the arguments; "visible" is read from the "raster" section
	 */
	public static boolean isShowRaster(IArgs args) {
		args = ArgTools.getArgs(args, "raster", Args.create());
		return ArgTools.getBool(args, "visible", false);
	}

	/**
	 * @param args
	 *            the arguments; "visible" is read from the "ruler" section
	 */
	public static boolean isShowRuler(IArgs args) {
		args = ArgTools.getArgs(args, "ruler", Args.create());
		return ArgTools.getBool(args, "visible", false);
	}

	/**
	 * The page Tree of the current page. Updated whenever the derived page
	 * attributes are recomputed.
	 */
	private PDPageTree currentPageTree;

	/**
	 * A fast renderer, one instance shared by all pages of this viewer.
	 */
	private final IPageRenderer fastPageRenderer = new FastPageContentRenderer();

	/**
	 * The AttributeChangeListener that will listen to changes of any kind.
	 */
	private AttributeChangeListener listenChangedAll;

	private PageAnnotationWatchdog pageAnnotationWatchdog;

	/**
	 * Will listen on changes to the current page
	 */
	private PagePresentationWatchdog pagePresentationWatchdog;

	/**
	 * The global page renderers for this viewer. They are handed to each
	 * <code>PDFViewerPage</code> when it is built.
	 */
	private List<IPageRenderer> pageRenderers = new ArrayList<IPageRenderer>();

	/**
	 * Watchdog to listen to page tree changes. This will notify us if anything
	 * in the page tree changes.
	 */
	private PageTreeWatchdog pageTreeWatchdog;

	/**
	 * The <code>Map</code> with init parameters for the renderer.
	 */
	private Map<String, String> renderingOptions;

	/**
	 * Create a new PDF viewer instance with a specific factory and the passed
	 * document.
	 * 
	 * @param factory
	 *            The factory to create the new abstract PDF viewer instance.
	 * @param document
	 *            The PDF document to display on this viewer.
	 */
	public AbstractPDFViewer(IFactory factory, PDFDocument document) {
		super(factory, document);
		horizontalBorder = BORDERWIDTH;
		rasterDelta = 10;
		rasterUnit = (EnumDistanceUnit) EnumDistanceUnit.META.getDefault();
		renderConcurrent = true;
		rulerDelta = 10;
		rulerUnit = (EnumDistanceUnit) EnumDistanceUnit.META.getDefault();
		showRaster = false;
		showRuler = true;
		verticalBorder = BORDERWIDTH;
		zoom = EnumZoom.Original;
	}

	/**
	 * Add a new page renderer.
	 * 
	 * No notification about this change will be sent.
	 * 
	 * @param renderer
	 *            The pageRenderer for updating the PDF page.
	 */
	@Override
	public synchronized void addPageRenderer(IPageRenderer renderer) {
		basicAddPageRenderer(renderer);
		if (currentPage != null) {
			// Pages built earlier keep the list they were given, so the current page is handed the
			// new list explicitly.
			currentPage.setPageRenderers(pageRenderers);
		}
	}

	/**
	 * Add a new page renderer.
	 * 
	 * @param renderer
	 *            The pageRenderer.
	 */
	protected void basicAddPageRenderer(IPageRenderer renderer) {
		// The list is copied and then swapped in, never changed in place, so a page already handed
		// the old list, or a caller of basicGetPageRenderers, never sees it change underneath.
		List<IPageRenderer> newList = new ArrayList<IPageRenderer>(
				this.pageRenderers);
		newList.add(renderer);
		pageRenderers = newList;
	}

	/**
	 * Creates an SWT component for displaying view.
	 * 
	 * @return The new component.
	 */
	protected IComponent basicCreateComponent() {
		return new SWTComponent(root) {
			protected void basicRedraw() {
				canvas.redraw();
			}

			protected void basicRedraw(double x, double y, double width,
					double height, boolean clear) {
				canvas.redrawModel(x, y, width, height, clear);
			}
		};
	}

	/**
	 * Create a <code>PDFLocation</code> for this viewer.
	 * 
	 * @see PDFLocation
	 */
	@Override
	protected PDFLocation basicCreateLocation() {
		return new PDFLocation(this);
	}

	protected RepaintTask<PDFViewerPage> basicCreateRepaintTask(
			Repainter repainter, Event event, int x, int y) {
		return new RepaintTask(repainter, event, x, y);
	}

	/**
	 * Build a new page for this viewer.
	 * 
	 * @param pdPage
	 * 
	 * @return A new page instance.
	 */
	@Override
	protected PDFViewerPage basicCreateViewerPage(PDPage pdPage) {
		PDFViewerPage page = new PDFViewerPage(this, pdPage);
		page.setFastPageRenderer(fastPageRenderer);
		page.setPageRenderers(pageRenderers);
		page.setRenderingOptions(renderingOptions);
		return page;
	}

	/**
	 * Returns the current set page renderers for the PDF viewer.
	 * 
	 * The list is not a copy. Beware of any modification!
	 * 
	 * @return The pageRenderers.
	 */
	protected List<IPageRenderer> basicGetPageRenderers() {
		return pageRenderers;
	}

	/**
	 * Redraw the base component.
	 */
	protected void basicRedraw() {
		// Redrawing is skipped while updates are nested, before the canvas exists or after it is
		// disposed, and while no page is shown.
		if ((updateNesting > 0) || (canvas == null) || (canvas.isDisposed())
				|| (currentPage == null)) {
			return;
		}
		// The model is recomputed before the scroll bars and rulers are adjusted, because both are
		// sized from it.
		recomputeModel();
		adjustScrollBars();
		adjustRulers();
		// The flag is reset before the clear, so a page tree change clears the canvas once and not
		// on every later redraw.
		if (clearComponent) {
			clearComponent = false;
			canvas.clear();
		}
		canvas.redraw();
	}

	/**
	 * Remove the specified pageRenderer from the pageRenderers.
	 * 
	 * No notification about this change will be sent.
	 * 
	 * @param renderer
	 *            The pageRenderer for updating the PDF page.
	 */
	protected void basicRemovePageRenderer(IPageRenderer renderer) {
		// As in basicAddPageRenderer, the removal builds a new list rather than changing the
		// shared one; removing a renderer that isn't present leaves an equal copy.
		List<IPageRenderer> newList = new ArrayList<IPageRenderer>(
				this.pageRenderers);
		newList.remove(renderer);
		pageRenderers = newList;
	}

	/**
	 * Start the PDF viewer.
	 * 
	 * @throws Exception
	 */
	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// actions triggered on the PDF (links, fields) find this viewer from their PDDocument
		ViewerTools.addViewer(getPDDocument(), this);
		// set up a listener to adjust to PageTree changes in the document
		if (pageTreeWatchdog != null) {
			pageTreeWatchdog.stop();
		}
		pageTreeWatchdog = new PageTreeWatchdog() {

			protected void changedPageTree(COSObject dictionary) {
				onPageTreeChanged();
			}
		};
		pageTreeWatchdog.setDocument(getPDDocument().cosGetDoc());
		pageTreeWatchdog.start();

		// catch all changes to the document
		listenChangedAll = new AttributeChangeListener(
				CommonDocument.ATTR_ALL) {
			// Any attribute change to the document is handled as a page tree change, and locations
			// kept for this viewer are dropped because they may now point to stale pages.
			public void handleAttributeChange(AttributeChangedEvent event) {
				onPageTreeChanged();
				LocationManager.get(AbstractPDFViewer.this).clear();
			}
		};
		getDocument().addNotificationListener(AttributeChangedEvent.ID,
				listenChangedAll);
		// run the document load actions
		DocumentActionProcessor.handleDocumentLoad(this);
		// process all appearance streams
		AppearanceTools.process(getPDDocument());
	}

	/**
	 * stop the PDF viewer.
	 * 
	 * @throws Exception
	 */
	@Override
	protected void basicStop() throws Exception {
		Object viewers = getPDDocument().getAttribute(IViewer.class);
		if (viewers instanceof java.util.List) {
			((java.util.List<?>) viewers).remove(this);
		} else if (viewers == this) {
			getPDDocument().removeAttribute(IViewer.class);
		}
		if (listenChangedAll != null) {
			getDocument().removeNotificationListener(
					AttributeChangedEvent.ID, listenChangedAll);
		}
		if (pagePresentationWatchdog != null) {
			pagePresentationWatchdog.stop();
		}
		if (pageAnnotationWatchdog != null) {
			pageAnnotationWatchdog.stop();
		}
		if (pageTreeWatchdog != null) {
			pageTreeWatchdog.stop();
		}
		// A fresh empty list is assigned, not a cleared one, so pages that still hold the old list
		// are not changed.
		pageRenderers = new ArrayList<IPageRenderer>();
		super.basicStop();
	}

	/**
	 * Create new PDF renderer options.
	 * 
	 * @return The <code>Map</code> of PDF Renderer options.
	 */
	protected Map<String, String> createRenderingOptions() {
		return new HashMap<String, String>();
	}

	/**
	 * Extract the first page from page tree.
	 * 
	 * @return Returns the first page from <code>currentPageTree</code>.
	 */
	@Override
	protected PDPage extractFirstPage() {
		// currentPageTree is only set by updateDerivedPageAttributes or
		// updateDerivedPageTreeAttributes, so until one of them has run this gives a
		// NullPointerException.
		return currentPageTree.getFirstPage();
	}

	/**
	 * Extract the last page from page tree.
	 * 
	 * @return Returns the last page from <code>currentPageTree</code>
	 */
	@Override
	protected PDPage extractLastPage() {
		return currentPageTree.getLastPage();
	}

	/**
	 * Extract the page following the current page.
	 * 
	 * @return Returns the next page
	 */
	@Override
	protected PDPage extractNextPage() {
		return this.getCurrentPage().getImpl().getNextPage();
	}

	/**
	 * Extract the page with the given index from page tree.
	 * 
	 * @param pageIndex
	 *            The index of the page you want.
	 * 
	 * @return Returns the page at <code>pageIndex</code> from
	 *         <code>currentPageTree</code>
	 */
	@Override
	protected PDPage extractPage(int pageIndex) {
		return currentPageTree.getPageAt(pageIndex);
	}

	/**
	 * Extract the page preceding the current page.
	 * 
	 * @return Returns the previous page
	 */
	@Override
	protected PDPage extractPreviousPage() {
		return this.getCurrentPage().getImpl().getPreviousPage();
	}

	@Override
	public PDFViewerPage getPageAt(int pageIndex) {
		// Unlike basicCreateViewerPage, this reads the document's page tree directly and makes a
		// new page each call, with no renderers or rendering options set on it.
		PDPage pDPage = getPDDocument().getPageTree().getPageAt(pageIndex);
		PDFViewerPage viewerPage = new PDFViewerPage(this, pDPage);
		return viewerPage;
	}

	/**
	 * Get the current page renderers for the PDF viewer.
	 * 
	 * The list is a copy, modification will not change this viewer.
	 * 
	 * @return The pageRenderers.
	 */
	public List<IPageRenderer> getPageRenderers() {
		return new ArrayList<IPageRenderer>(basicGetPageRenderers());
	}

	/**
	 * @return Returns the implementation document.
	 */
	protected PDDocument getPDDocument() {
		return getDocument().getImpl();
	}

	/**
	 * Returns the renderer options for this viewer. The instance is not a
	 * copy, modification will change this viewer.
	 * 
	 * @return Returns the renderer options.
	 */
	protected Map<String, String> getRenderingOptions() {
		// The options are made lazily and handed to the current page right then; later pages get
		// them in basicCreateViewerPage.
		if (renderingOptions == null) {
			renderingOptions = createRenderingOptions();
			if (currentPage != null) {
				currentPage.setRenderingOptions(renderingOptions);
			}
		}
		return renderingOptions;
	}

	/**
	 * Configures the zoom of the viewer from its arguments.
	 */
	protected void initializeView() {
		EnumZoom mode = getZoomMode(getArgs());
		// Only the Custom zoom mode uses the "scale" argument; every other mode sets the zoom
		// directly and ignores the scale.
		if (mode == EnumZoom.Custom) {
			setScale(getScale(getArgs()));
		} else {
			setZoom(mode);
		}
	}

	/**
	 * A new page is notified. This is the method we do activate
	 * PageWatchdogs.
	 * 
	 * @param pdPage
	 *            The new page.
	 */
	@Override
	protected void notifyNewPage(final PDPage pdPage) {
		super.notifyNewPage(pdPage);
		// Watchdog callbacks can arrive on any thread, so every handler goes through
		// Toolkit.invokeUpdate before it touches the viewer or the canvas.
		pagePresentationWatchdog = new PagePresentationWatchdog() {

			protected void changed() {
				Toolkit.get().invokeUpdate(new Runnable() {

					public void run() {
						onPagePresentationChanged(pdPage);
					}
				});
			}
		};
		pagePresentationWatchdog.setPage(pdPage);
		pagePresentationWatchdog.start();
		pageAnnotationWatchdog = new PageAnnotationWatchdog() {
			protected void changed(final PDAnnotation annotation,
					final Object key, final Object oldValue, final Object newValue) {
				Toolkit.get().invokeUpdate(new Runnable() {
					public void run() {
						onPageAnnotationChanged(annotation, key, oldValue,
								newValue);
					}
				});
			}

			protected void changedAnnotations() {
				Toolkit.get().invokeUpdate(new Runnable() {
					public void run() {
						onPageAnnotationChanged();
					}
				});
			}

		};
		pageAnnotationWatchdog.setPage(pdPage);
		pageAnnotationWatchdog.start();
	}

	/**
	 * The old page is notified.
	 * 
	 * We need to de-activate all PageWatchDogs listening to the old page.
	 * 
	 * @param pdPage
	 *            The old page.
	 */
	@Override
	protected void notifyOldPage(PDPage pdPage) {
		// These fields are set only in notifyNewPage, so this assumes a new page was notified
		// before any old one.
		pagePresentationWatchdog.stop();
		pageAnnotationWatchdog.stop();
	}

	/**
	 * An annotation changed. We need to redraw the whole page.
	 */
	protected void onPageAnnotationChanged() {
		if (canvas != null) {
			canvas.redraw();
		}
	}

	/**
	 * An annotation changed. We need to redraw the changed bounding box.
	 * 
	 * @param annotation
	 * 
	 * @param key
	 * 
	 * @param oldValue
	 * 
	 * @param newValue
	 */
	protected void onPageAnnotationChanged(PDAnnotation annotation, Object key,
			Object oldValue, Object newValue) {
		if (canvas != null) {
			Rectangle2D bbox = annotation.getRectangle().toNormalizedRectangle();
			// When the rectangle itself moved, the old area is added to the union so that the
			// place the annotation left is repainted as well; oldValue is taken to be a COSObject
			// here.
			if (PDAnnotation.DK_Rect.equals(key)) {
				COSArray array = ((COSObject) oldValue).asArray();
				if (array != null) {
					CDSRectangle oldRect = CDSRectangle.createFromCOS(array);
					bbox = bbox.createUnion(oldRect.toNormalizedRectangle());
				}
			}
			canvas.redrawModel(bbox.getMinX(), bbox.getMinY(), bbox.getWidth(),
					bbox.getHeight(), false);
		}
	}

	/**
	 * The presentation of the current page has changed.
	 * 
	 * Recompute all internal states that depend on the current page and
	 * redisplay.
	 */
	protected void onPagePresentationChanged(PDPage pdPage) {
		updateDerivedPageAttributes(pdPage);
		redraw();
		// Unlike onPageAnnotationChanged, this one does not check for a null canvas.
		canvas.redraw();
	}

	/**
	 * The page tree has changed.
	 * 
	 * Recompute all internal states that depend on this and redisplay.
	 */
	protected void onPageTreeChanged() {
		updateDerivedPageTreeAttributes();
		clearComponent = true;
		redraw();
		// The event carries a null attribute, so listeners treat it as "anything may have
		// changed".
		triggerEvent(new AttributeChangedEvent(this, null, null, null));
		triggerTypedPageSelected();
	}

	/**
	 * Recompute the model for this viewer.
	 */
	@Override
	protected void recomputeModel() {
		if (currentPage == null) {
			return;
		}
		((com.rentatix.application.pdf.common.PDFViewerPage) currentPage)
				.recomputePageSize();
		super.recomputeModel();
	}

	@Override
	protected void redisplayAll() {
		// Setting the current page again refreshes everything derived from it before the base
		// class redisplays.
		setPage(getCurrentPage().getImpl());
		super.redisplayAll();
	}

	/**
	 * Remove the specified pageRenderer from the pageRenderers.
	 * 
	 * No notification about this change will be sent.
	 * 
	 * @param renderer
	 *            The pageRenderer for updating the PDF page.
	 */
	@Override
	public synchronized void removePageRenderer(IPageRenderer renderer) {
		basicRemovePageRenderer(renderer);
		if (currentPage != null) {
			// The current page holds the list it got before the removal and has to be handed the
			// new one.
			currentPage.setPageRenderers(pageRenderers);
		}
	}

	@Override
	public final void setPage(PDPage pageIn) {
		// Null or invalid pages, such as pages removed from the tree, are ignored quietly instead
		// of being passed on.
		if ((pageIn == null) || !pageIn.isValid()) {
			return;
		}
		super.setPage(pageIn);
	}

	/**
	 * @param rasterDelta
	 *            The distance between two raster lines.
	 */
	public void setRasterDelta(float rasterDelta) {
		this.rasterDelta = rasterDelta;
		redraw();
	}

	/**
	 * @param rasterUnit
	 *            The unit of the distance between raster lines.
	 */
	public void setRasterUnit(EnumDistanceUnit rasterUnit) {
		this.rasterUnit = rasterUnit;
		redraw();
	}

	/**
	 * @param renderConcurrent
	 *            Set if the page should be rendered in a separate thread.
	 */
	public void setRenderConcurrent(boolean renderConcurrent) {
		// Unlike the other setters, this one does not redraw.
		this.renderConcurrent = renderConcurrent;
	}

	/**
	 * @param rulerDelta
	 *            The distance between two ruler lines.
	 */
	public void setRulerDelta(float rulerDelta) {
		this.rulerDelta = rulerDelta;
		redraw();
	}

	/**
	 * @param rulerUnit
	 *            The unit of the distance between two ruler lines.
	 */
	public void setRulerUnit(EnumDistanceUnit rulerUnit) {
		this.rulerUnit = rulerUnit;
		redraw();
	}

	/**
	 * Recompute all internal states that depend on the current page.
	 */
	@Override
	protected void updateDerivedPageAttributes(PDPage newCurrentPage) {
		currentPageTree = getPDDocument().getPageTree();
		currentPageCount = currentPageTree.getCount();
		// The index comes from the page's node position, so it follows the page tree after edits.
		currentPageIndex = newCurrentPage.getNodeIndex();
		// Rectangle before
		Rectangle2D oldRect = currentPageBox;
		currentPageBox = newCurrentPage.getCropBox().toNormalizedRectangle();
		// The old and new crop boxes go with the event so listeners can see the change in size;
		// for example 612x792 to 792x612 after a rotation.
		triggerChanged(IGEditModel.ATTR_GEDITMODELRECT, oldRect,
				currentPageBox);
	}

	/**
	 * The page tree has changed. Recompute all internal states that depend on
	 * this.
	 */
	protected void updateDerivedPageTreeAttributes() {
		currentPageTree = getPDDocument().getPageTree();
		currentPageCount = currentPageTree.getCount();
		// If pages were removed the index is clamped to the last page; for example an index of 7
		// with 5 pages left becomes 4. An empty tree gives -1.
		if (currentPageIndex >= currentPageCount) {
			currentPageIndex = currentPageCount - 1;
		}
		selectPage(currentPageIndex);
	}

	protected void updateFromPreferences() {
		Args args = Args.create();
		// Preferences are merged into an empty Args, so any key left unset falls back to the
		// defaults of the static getters (a delta of 10).
		PreferencesTools.mergeArgs(myFactory().getPreferences().node("args"),
				args);

		setRulerDelta(AbstractPDFViewer.getRulerDelta(args));
		setRulerUnit(AbstractPDFViewer.getRulerUnit(args));
		setRasterDelta(AbstractPDFViewer.getRasterDelta(args));
		setRasterUnit(AbstractPDFViewer.getRasterUnit(args));
	}

}
