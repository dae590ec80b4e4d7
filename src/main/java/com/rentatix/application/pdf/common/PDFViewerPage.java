/*
 * Wraps one PDPage as a viewer page: it derives the displayed size and a page-to-view transform
 * from the crop box and rotation, and paints through renderers supplied from outside. init and
 * recomputePageSize build the same transform: the rotation adjustment, then a vertical flip moved
 * down by the page height. paintFast uses the single fast renderer, while paintSlow runs the whole
 * list in order and stops early when the painting thread is interrupted. The renderers and options
 * must be set before either paint method runs.
 */
package com.rentatix.application.pdf.common;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.common.CommonViewerPage;
import de.obvara.viewer.model.IPagedViewer;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

public class PDFViewerPage extends CommonViewerPage<PDPage> {

	static private final ILogger Log = PACKAGE.Log;

	private IPageRenderer fastPageRenderer;

	private List<IPageRenderer> pageRenderers;

	private Map<String, String> renderingOptions;

	public PDFViewerPage(IPagedViewer<?, ?, ?, ?> viewer, PDPage page) {
		super((IPagedViewer) viewer, page);
	}

	/**
	 * Page units are PDF points, 72 per inch.
	 */
	public double getDpi() {
		return 72.0;
	}

	@Override
	protected int getModelIndex() {
		return getImpl().getNodeIndex();
	}

	@Override
	protected void init() {
		AffineTransform at = new AffineTransform();
		int rotate = PDFGeometryTools.normalizeRotate(getImpl().getRotate());
		Rectangle2D bbox = getImpl().getCropBox().toNormalizedRectangle();
		PDFGeometryTools.adjustTransform(at, rotate, bbox);
		double[] src = { bbox.getWidth(), bbox.getHeight() };
		double[] dst = new double[2];
		// deltaTransform applies only the linear part of the transform, so dst holds the box size
		// after rotation, possibly with negative signs; hence the absolute values below.
		at.deltaTransform(src, 0, dst, 0, 1);
		// Truncates to whole units here, for example 595.3 to 595; recomputePageSize passes the
		// unrounded values.
		setWidth((int) (dst[0] >= 0 ? dst[0] : -dst[0]));
		setHeight((int) (dst[1] >= 0 ? dst[1] : -dst[1]));
		getTransform().setToIdentity();
		// Scale, translate and rotation adjustment compose so that y becomes height − y: with
		// height 792, the PDF's bottom edge (y = 0) maps to 792 and its top edge to 0, turning
		// PDF's upward y axis into downward view coordinates.
		getTransform().scale(1.0, -1.0);
		getTransform().translate(0.0, -getHeight());
		getTransform().concatenate(at);
	}

	public boolean isValid() {
		return getImpl().isValid();
	}

	@Override
	public void paintFast(IGraphicsContext igc) {
		try {
			fastPageRenderer.renderPage(getImpl(), renderingOptions, igc);
		} catch (Exception e) {
			Log.log(Level.WARN, "Error rendering page", e);
		}
	}

	@Override
	public void paintSlow(IGraphicsContext igc) {
		Shape shape = igc.getClip();
		AffineTransform at = igc.getTransform();
		for (IPageRenderer pageRenderer : pageRenderers) {
			// Checked before each renderer so that an interrupted repaint stops between renderers;
			// a renderer that has already started runs to its end.
			if (Thread.currentThread().isInterrupted()) {
				break;
			}
			try {
				pageRenderer.renderPage(getImpl(), renderingOptions, igc);
			} catch (Exception e) {
				Log.log(Level.WARN, "Error rendering page", e);
			} finally {
				// Restores the clip and transform in finally, so each renderer starts from the
				// same graphics state even after another one fails.
				igc.setClip(shape);
				igc.setTransform(at);
			}
		}
	}

	public void setFastPageRenderer(IPageRenderer fastPageRenderer) {
		this.fastPageRenderer = fastPageRenderer;
	}

	public void recomputePageSize() {
		// Rewrites the page's own transform in place and does not build a new one.
		AffineTransform atViewer = getTransform();

		PDPage page = getImpl();

		// get current page and rotation
		atViewer.setToIdentity();
		AffineTransform atPage = new AffineTransform();
		int rotate = PDFGeometryTools.normalizeRotate(page.getRotate());
		Rectangle2D bbox = page.getCropBox().toNormalizedRectangle();
		PDFGeometryTools.adjustTransform(atPage, rotate, bbox);
		double[] src = { bbox.getWidth(), bbox.getHeight() };
		double[] dst = new double[2];
		atPage.deltaTransform(src, 0, dst, 0, 1);
		setWidth((dst[0] >= 0 ? dst[0] : -dst[0]));
		double height = (dst[1] >= 0 ? dst[1] : -dst[1]);
		setHeight(height);
		atViewer.scale(1.0, -1.0);
		atViewer.translate(0.0, (float) -height);
		atViewer.concatenate(atPage);
	}

	public void setPageRenderers(List<IPageRenderer> pageRenderers) {
		this.pageRenderers = pageRenderers;
	}

	public void setRenderingOptions(Map<String, String> renderingOptions) {
		this.renderingOptions = renderingOptions;
	}

}
