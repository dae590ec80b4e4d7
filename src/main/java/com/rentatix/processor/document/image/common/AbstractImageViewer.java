/*
 * Views an image container as a paged document, where each image entry is one page. The navigation
 * hooks turn the current page's index into a neighbouring container index and return null past
 * either end, and updateDerivedPageAttributes refreshes the index, page box and page count after
 * each page change. Black-white filter settings live in the viewer: basicCreateViewerPage copies
 * them into every new page, while the setters push them only into the current page and then
 * redraw. basicStart opens on the first image, and basicStop clears the current page while holding
 * the viewer's lock.
 */
package com.rentatix.processor.document.image.common;

import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.document.location.Location;
import de.obvara.document.model.IDocument;
import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.factory.IFactory;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.widgets.Event;

public abstract class AbstractImageViewer<D extends IDocument<DI>, DI>
		extends
		PagedDocumentViewPartProcessor<D, DI, ImageViewerPage, IImageEntry> {

	/**
	 * The constructor applies this to both the horizontal and the vertical border.
	 */
	private static final int BORDERWIDTH = 20;

	/**
	 * Off by default; this value seeds every page that basicCreateViewerPage creates.
	 */
	private boolean bwFilterApply;

	/**
	 * Defaults to 128 and, like the apply flag, is copied into each new page.
	 */
	private int bwFilterThreshold;

	protected AbstractImageViewer(IFactory factory, D doc) {
		super(factory, doc);
		horizontalBorder = BORDERWIDTH;
		rasterDelta = 1.0f;
		rasterUnit = EnumDistanceUnit.CM;
		renderConcurrent = true;
		rulerDelta = 1.0f;
		rulerUnit = EnumDistanceUnit.CM;
		showRaster = false;
		showRuler = true;
		verticalBorder = BORDERWIDTH;
		bwFilterApply = false;
		bwFilterThreshold = 128;
	}

	@Override
	protected IComponent basicCreateComponent() {
		return new SWTComponent(root);
	}

	@Override
	protected Location<IImageEntry> basicCreateLocation() {
		return new ImageLocation(this);
	}

	@Override
	protected RepaintTask<ImageViewerPage> basicCreateRepaintTask(
			Repainter repainter, Event event, int width, int height) {
		return new RepaintTask<ImageViewerPage>(repainter, event, width, height);
	}

	@Override
	protected ImageViewerPage basicCreateViewerPage(IImageEntry pageRef) {
		ImageViewerPage page = new ImageViewerPage(this, pageRef);
		// set filter values
		page.setBWFilterApply(this.bwFilterApply);
		page.setBWFilterThreshold(this.bwFilterThreshold);
		return page;
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// Opens on image 0; for an empty container this depends on what getImageAt(0) returns.
		setPage(extractFirstPage());
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		synchronized (this) {
			currentPage = null;
		}
	}

	@Override
	protected IImageEntry extractFirstPage() {
		return getImageContainer().getImageAt(0);
	}

	@Override
	protected IImageEntry extractLastPage() {
		// For an empty container this index is -1.
		int index = getImageContainer().getImageCount() - 1;
		return getImageContainer().getImageAt(index);
	}

	@Override
	protected IImageEntry extractNextPage() {
		int index = getCurrentPage().getIndex() + 1;
		// With 3 images and current index 2, index 3 >= 3 returns null, so forward navigation
		// stops at the last image.
		if (index >= getImageContainer().getImageCount()) {
			return null;
		}
		return getImageContainer().getImageAt(index);
	}

	@Override
	protected IImageEntry extractPage(int index) {
		return getImageContainer().getImageAt(index);
	}

	@Override
	protected IImageEntry extractPreviousPage() {
		int index = getCurrentPage().getIndex() - 1;
		// At index 0 the candidate is -1, which returns null.
		if (index < 0) {
			return null;
		}
		return getImageContainer().getImageAt(index);
	}

	public int getBWFilterThreshold() {
		return bwFilterThreshold;
	}

	public String getIconName() {
		return "icons/imageviewer"; //$NON-NLS-1$
	}

	protected IImageContainer getImageContainer() {
		return (IImageContainer) getDocument().getImpl();
	}

	@Override
	protected String getSaveChangesName() {
		return getShortName();
	}

	public boolean isBWFilterApply() {
		return bwFilterApply;
	}

	public void setBWFilterApply(boolean apply) {
		this.bwFilterApply = apply;
		// apply black-white apply filter on the current page only
		if (currentPage != null) {
			currentPage.setBWFilterApply(this.bwFilterApply);
		}

		redraw();
	}

	public void setBWFilterThreshold(int threshold) {
		this.bwFilterThreshold = threshold;
		// apply black-white apply filter on the current page only
		if (currentPage != null) {
			currentPage.setBWFilterThreshold(this.bwFilterThreshold);
		}

		redraw();
	}

	@Override
	protected void updateDerivedPageAttributes(IImageEntry page) {
		// The page box starts at the origin and takes the image's size, and the old and new boxes
		// go to ATTR_GEDITMODELRECT listeners. The count is read again from the container on every
		// page change.
		currentPageIndex = getCurrentPage().getIndex();
		Rectangle2D oldGEditModelRect = currentPageBox;
		currentPageBox = new Rectangle2D.Double(0.0, 0.0, page.getWidth(),
				getCurrentPage().getHeight());
		triggerChanged(IGEditModel.ATTR_GEDITMODELRECT, oldGEditModelRect,
				currentPageBox);
		currentPageCount = getImageContainer().getImageCount();
	}

}
