package de.obvara.pdf.rendering.misc;

import de.obvara.cwt.awt.image.CwtAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingExceptionHandler;
import de.obvara.pdf.rendering.page.PageRenderingError;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.pdf.rendering.page.PageRenderingOption;
import de.obvara.pdf.rendering.page.PageRenderingWarning;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;
import org.apache.pdfbox.rendering.RenderDestination;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

/**
 * Common base of the page renderers that hand on to PDFBox's renderer: the page (or a layer of
 * it) is rendered to an AWT image at the resolution of the graphics context and drawn into it
 * in the page's user space.
 */
public abstract class CommonPageRenderer implements IPageRenderer {

	/**
	 * At most this many pixels are rendered for one page.
	 */
	private static final double MAX_PIXELS = 24e6;

	/**
	 * At most this many page images are kept.
	 */
	private static final int MAX_CACHED = 6;

	/**
	 * A PDFBox renderer that draws either the page content without annotations or the
	 * annotations without the page content.
	 */
	protected static class LayerRenderer extends PDFRenderer {

		/**
		 * True draws only the annotations; false draws the page normally, with the annotations the
		 * filter accepts.
		 */
		private final boolean annotationsOnly;

		public LayerRenderer(org.apache.pdfbox.pdmodel.PDDocument document, boolean annotationsOnly,
				AnnotationFilter filter) {
			super(document);
			this.annotationsOnly = annotationsOnly;
			// The filter decides which annotations PDFBox draws. One that accepts none leaves the
			// content alone.
			setAnnotationsFilter(filter);
		}

		@Override
		protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
			if (!annotationsOnly) {
				return super.createPageDrawer(parameters);
			}
			PageDrawer drawer = new PageDrawer(parameters) {
				@Override
				public void processPage(org.apache.pdfbox.pdmodel.PDPage page) throws IOException {
					// the page content is drawn by another renderer: the page is set up without it
					org.apache.pdfbox.cos.COSDictionary dict = new org.apache.pdfbox.cos.COSDictionary(page.getCOSObject());
					// Only a copy of the page dictionary loses /Contents, so the document's page
					// keeps its content.
					dict.removeItem(org.apache.pdfbox.cos.COSName.CONTENTS);
					super.processPage(new org.apache.pdfbox.pdmodel.PDPage(dict));
				}
			};
			// This drawer is made here, not by super, so the renderer's filter must be set on it
			// explicitly.
			drawer.setAnnotationFilter(getAnnotationsFilter());
			return drawer;
		}
	}

	private IPageRenderingExceptionHandler exceptionHandler;

	/**
	 * The images rendered last (for renderers that cache), by page dictionary (identity).
	 */
	private final Map<Object, Object[]> cache = new java.util.LinkedHashMap<Object, Object[]>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Object, Object[]> eldest) {
			return size() > MAX_CACHED;
		}
	};

	/**
	 * Whether rendered images are kept for the next paint of an unchanged page.
	 */
	protected boolean isCached() {
		// Off by default. A subclass that returns true uses the cache of its own instance.
		return false;
	}

	/**
	 * What the image of a page depends on besides the page dictionary: content, boxes, rotation,
	 * resolution, destination.
	 */
	private static String cacheKey(org.apache.pdfbox.pdmodel.PDPage page, float scale, boolean print) {
		// The page dictionary stays the same object when its content changes, so the decoded
		// content bytes take part in the key. The hash is 0 for no content and -1 when the content
		// can not be read.
		int contentHash = 0;
		try (java.io.InputStream in = page.getContents()) {
			if (in != null) {
				contentHash = java.util.Arrays.hashCode(in.readAllBytes());
			}
		} catch (IOException e) {
			contentHash = -1;
		}
		return contentHash + "/" + page.getCropBox() + "/" + page.getRotation() + "/" + scale + "/" + print //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "/" + System.identityHashCode(page.getCOSObject().getDictionaryObject(org.apache.pdfbox.cos.COSName.RESOURCES)); //$NON-NLS-1$
	}

	/**
	 * The PDFBox transform from page user space to the pixels of an image PDFBox renders at
	 * <code>scale</code> (page rotation included).
	 */
	protected static AffineTransform getImageTransform(org.apache.pdfbox.pdmodel.PDPage page, float scale) {
		PDRectangle cropBox = page.getCropBox();
		int rotation = page.getRotation();
		AffineTransform at = new AffineTransform();
		// Must match how PDFBox lays out its image, or the image is drawn displaced. Example:
		// scale 2, no rotation and crop box 0 0 612 792 map user point (0, 0) to pixel (0, 1584).
		at.scale(scale, scale);
		if (rotation != 0) {
			float translateX = 0;
			float translateY = 0;
			switch (rotation) {
			// Rotation 90 shifts by the height, 270 by the width and 180 by both, so the rotated
			// page lands at positive pixels.
			case 90:
				translateX = cropBox.getHeight();
				break;
			case 270:
				translateY = cropBox.getWidth();
				break;
			case 180:
				translateX = cropBox.getWidth();
				translateY = cropBox.getHeight();
				break;
			default:
				break;
			}
			at.translate(translateX, translateY);
			at.rotate(Math.toRadians(rotation));
		}
		at.translate(0, cropBox.getHeight());
		at.scale(1, -1);
		at.translate(-cropBox.getLowerLeftX(), -cropBox.getLowerLeftY());
		return at;
	}

	/**
	 * The index of <code>page</code> in the PDFBox document; -1 when the page is not in its
	 * document's page tree.
	 */
	protected static int getPageIndex(PDPage page) {
		org.apache.pdfbox.pdmodel.PDDocument doc = page.cosGetDoc().cosGetPDFBox();
		// Found by its dictionary through a fresh PDFBox wrapper.
		return doc.getPages().indexOf(new org.apache.pdfbox.pdmodel.PDPage(page.cosGetDict().cosGetDict()));
	}

	/**
	 * The pixels per user space unit of the graphics context.
	 */
	protected static float getScale(IGraphicsContext context) {
		AffineTransform at = context.getTransform();
		// The square root of |det| is the mean scale, also for rotated or skewed transforms. For
		// example, zoom 2 in x and y gives det 4 and scale 2.
		double scale = Math.sqrt(Math.abs(at.getDeterminant()));
		// A degenerate or NaN transform falls back to 1.
		return scale <= 0 || Double.isNaN(scale) ? 1f : (float) scale;
	}

	@Override
	public IPageRenderingExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	/**
	 * Tell the exception handler about an error.
	 */
	protected void handleError(Exception e) {
		if (exceptionHandler == null) {
			// Without a handler the error is only logged and rendering goes on.
			PACKAGE.Log.warn("page rendering error", e); //$NON-NLS-1$
			return;
		}
		try {
			exceptionHandler.error(new PageRenderingError(e));
		} catch (PageRenderingException pre) {
			// A handler that throws stops rendering. renderPage declares no checked exception, so
			// the exception is wrapped unchecked.
			throw new IllegalStateException(pre.getMessage(), pre);
		}
	}

	/**
	 * Tell the exception handler about a warning.
	 */
	protected void handleWarning(String message) {
		if (exceptionHandler == null) {
			// Without a handler, warnings are dropped without being logged.
			return;
		}
		try {
			exceptionHandler.warning(new PageRenderingWarning(message));
		} catch (PageRenderingException pre) {
			throw new IllegalStateException(pre.getMessage(), pre);
		}
	}

	/**
	 * Render one layer of <code>page</code> with PDFBox and draw it into <code>context</code>.
	 */
	@SuppressWarnings("rawtypes")
	protected void renderLayer(PDPage page, Map renderOptions, IGraphicsContext context, float scale,
			boolean annotationsOnly, AnnotationFilter filter) {
		org.apache.pdfbox.pdmodel.PDDocument doc = page.cosGetDoc().cosGetPDFBox();
		// PDFBox renders by page index, so a page outside the page tree can not be rendered.
		int index = getPageIndex(page);
		if (index < 0) {
			handleWarning("page not in page tree"); //$NON-NLS-1$
			return;
		}
		org.apache.pdfbox.pdmodel.PDPage boxPage = doc.getPage(index);
		PDRectangle cropBox = boxPage.getCropBox();
		// An area of at least 1 avoids dividing by zero for an empty crop box. The cap keeps
		// images within MAX_PIXELS: a 612 x 792 page gets at most sqrt(24e6 / 484704), about 7.04
		// pixels per unit.
		double area = Math.max(1.0, cropBox.getWidth() * (double) cropBox.getHeight());
		scale = (float) Math.min(scale, Math.sqrt(MAX_PIXELS / area));
		BufferedImage image = null;
		boolean print = PageRenderingOption.isPrintMode(renderOptions);
		String key;
		// Building the key reads the content stream, so it takes the document's lock like
		// rendering does. Print output is never cached.
		synchronized (doc) {
			key = isCached() && !print ? cacheKey(boxPage, scale, print) : null;
		}
		if (key != null) {
			synchronized (cache) {
				// An entry is used only while its key still matches. A stale entry is replaced
				// after rendering.
				Object[] cached = cache.get(boxPage.getCOSObject());
				if (cached != null && key.equals(cached[0])) {
					image = (BufferedImage) cached[1];
				}
			}
		}
		if (image == null) {
			try {
				// PDFBox does not support concurrent use of one document, so rendering is
				// serialized per document.
				synchronized (doc) {
					LayerRenderer renderer = new LayerRenderer(doc, annotationsOnly, filter);
					// Annotations get alpha so they can be laid over the content. The content
					// layer is opaque.
					image = renderer.renderImage(index, scale, annotationsOnly ? ImageType.ARGB : ImageType.RGB,
							print ? RenderDestination.PRINT : RenderDestination.VIEW);
				}
			} catch (IOException | RuntimeException e) {
				// On failure nothing is drawn and nothing is cached.
				handleError(e);
				return;
			}
			if (key != null) {
				synchronized (cache) {
					cache.put(boxPage.getCOSObject(), new Object[] { key, image });
				}
			}
		}
		AffineTransform saved = context.getTransform();
		try {
			AffineTransform at = new AffineTransform(saved);
			// Undoes PDFBox's image transform, so the image drawn at 0,0 lands in the page's user
			// space in the context.
			at.concatenate(getImageTransform(boxPage, scale).createInverse());
			context.setTransform(at);
			context.drawImage(new CwtAwtImage(image), 0, 0);
		} catch (NoninvertibleTransformException e) {
			handleError(e);
		} finally {
			// The caller's transform is restored even when drawing fails.
			context.setTransform(saved);
		}
	}

	@Override
	public void setExceptionHandler(IPageRenderingExceptionHandler handler) {
		this.exceptionHandler = handler;
	}
}
