package com.rentatix.application.pdf.annotation.kernel;

import com.rentatix.instrument.selection.FocusSupport;
import com.rentatix.instrument.selection.IFocusSupport;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.locator.FileLocator;
import de.obvara.viewer.common.CommonViewerPage;
import de.obvara.viewer.model.IPagedViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Helpers for annotations in interactive viewers.
 */
@SuppressWarnings("rawtypes")
public class AnnotationTools {

	/**
	 * Selects the annotations taking part in an interaction.
	 */
	public interface IAnnotationFilter {

		public boolean accept(PDAnnotation annotation);

	}

	/**
	 * The annotations the user can interact with: neither hidden nor excluded from viewing.
	 */
	public static final IAnnotationFilter ANNOTATION_FILTER_INTERACTIVE = new IAnnotationFilter() {
		public boolean accept(PDAnnotation annotation) {
			return !annotation.isHidden() && !annotation.isNoView();
		}
	};

	/**
	 * The tolerance (model units) around small annotations when not checking strictly.
	 */
	public static final double TOLERANCE = 2;

	/**
	 * Whether the point (model coordinates) is on the annotation (a little around it unless
	 * strict).
	 */
	public static boolean checkAnnotation(PDAnnotation annotation, double x, double y, boolean strict) {
		if (annotation == null || annotation.getRectangle() == null) {
			return false;
		}
		// Normalizing gives a nonnegative width and height whichever corner order the rectangle
		// stores.
		Rectangle2D bounds = annotation.getRectangle().toNormalizedRectangle();
		if (!strict) {
			// When not strict, each side is widened by TOLERANCE. For example, a 10x4 rectangle at
			// (100,200) becomes 14x8 at (98,198), so thin annotations stay easy to hit.
			bounds = new Rectangle2D.Double(bounds.getX() - TOLERANCE, bounds.getY() - TOLERANCE,
					bounds.getWidth() + 2 * TOLERANCE, bounds.getHeight() + 2 * TOLERANCE);
		}
		return bounds.contains(x, y);
	}

	/**
	 * The annotation at the point: the design instance when the point is on it, else the top
	 * most (last drawn) accepted annotation, or the bottom most when <code>topMost</code> is
	 * false; null when there is none.
	 */
	public static PDAnnotation getAnnotationAt(PDPage page, double x, double y, IAnnotationFilter filter,
			PDAnnotation designInstance, boolean topMost) {
		// The design instance is tested strictly and wins over every list entry, even one drawn
		// above it. It is tested before the null page check, so it is found even without a page.
		if (designInstance != null && checkAnnotation(designInstance, x, y, true)) {
			return designInstance;
		}
		if (page == null) {
			return null;
		}
		List<PDAnnotation> annotations = page.getAnnotations();
		int size = annotations.size();
		for (int i = 0; i < size; i++) {
			// With topMost the list is walked from its end: for 3 annotations the indexes run 2,
			// 1, 0.
			PDAnnotation annotation = annotations.get(topMost ? size - 1 - i : i);
			// A null filter accepts every annotation. List entries are always tested strictly,
			// whatever tolerance the caller used to pick the design instance.
			if ((filter == null || filter.accept(annotation)) && checkAnnotation(annotation, x, y, true)) {
				return annotation;
			}
		}
		return null;
	}

	/**
	 * Asks for a PDF file and gives its first page as an icon; null when cancelled.
	 */
	public static PDForm loadIcon() throws IOException {
		Display display = Display.getCurrent();
		// Without a current display the call is not on an SWT UI thread; no dialog opens and the
		// result is null, as for a cancel.
		if (display == null) {
			return null;
		}
		FileDialog dialog = new FileDialog(display.getActiveShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.pdf", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		String path = dialog.open();
		return path == null ? null : loadIcon(new File(path), 0);
	}

	/**
	 * A page (0 based) of a PDF file as a form (an icon for buttons).
	 */
	public static PDForm loadIcon(File file, int pageIndex) throws IOException {
		PDDocument doc = PDDocument.createFromLocator(new FileLocator(file));
		org.apache.pdfbox.pdmodel.PDDocument pdfbox = doc.cosGetDoc().cosGetPDFBox();
		// The index is checked first so that a bad index gives an IOException naming the file.
		if (pageIndex < 0 || pageIndex >= pdfbox.getNumberOfPages()) {
			throw new IOException("no page " + pageIndex + " in " + file); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The utility targets the same document it reads from, so the form lives in the loaded
		// document.
		PDFormXObject form = new LayerUtility(pdfbox).importPageAsForm(pdfbox, pageIndex);
		return (PDForm) PDForm.META.createFromCos(COSObject.wrap(form.getCOSObject()));
	}

	/**
	 * Runs the code and tells whether it moved the viewer's focus somewhere (gave an element the
	 * focus).
	 */
	public static boolean performWithFocusMonitor(IViewer viewer, Runnable runnable) {
		final FocusSupport previous = FocusSupport.get(viewer);
		// A one-element array lets the anonymous class record the result, since it cannot assign a
		// local.
		final boolean[] moved = new boolean[1];
		FocusSupport.set(new IFocusSupport() {
			public boolean setFocus(Object element, boolean focus) {
				if (focus) {
					// Only gaining focus counts; a request that only takes focus away leaves the
					// result false.
					moved[0] = true;
				}
				// Every request is still forwarded, so focus behaves as before and is only
				// observed.
				return previous.setFocus(element, focus);
			}
		}, viewer);
		try {
			runnable.run();
		} finally {
			// The finally block puts the previous support back even when the runnable throws.
			FocusSupport.set(previous, viewer);
		}
		return moved[0];
	}

	/**
	 * Draws the annotation's rectangle in the colour.
	 */
	public static void renderBounds(PDAnnotation annotation, Color color, IGraphicsContext context) {
		if (annotation == null || annotation.getRectangle() == null) {
			return;
		}
		Color oldColor = context.getForegroundColor();
		context.setForegroundColor(color);
		context.setStroke(new BasicStroke(1));
		context.draw(annotation.getRectangle().toNormalizedRectangle());
		// The colour is put back afterwards; the 1-unit stroke set above stays on the context.
		context.setForegroundColor(oldColor);
	}

	/**
	 * The rectangle turned like the viewer's current page is turned on the screen.
	 */
	public static Shape rotate(Rectangle2D rect, IViewer viewer) {
		int rotation = 0;
		if (viewer instanceof IPagedViewer) {
			CommonViewerPage<?> page = ((IPagedViewer<?, ?, ?, ?>) viewer).getCurrentPage();
			Object impl = page == null ? null : page.getImpl();
			if (impl instanceof PDPage) {
				rotation = ((PDPage) impl).getRotate();
			}
		}
		// A multiple of 360 (0, 360, -360) returns the same rectangle object, not a copy.
		if (rotation % 360 == 0) {
			return rect;
		}
		// The rectangle turns by minus the page rotation about its own centre. With rotation 90, a
		// 20x10 rectangle centred at (50,50) becomes 10x20 around the same centre.
		AffineTransform turn = AffineTransform.getRotateInstance(-Math.toRadians(rotation), rect.getCenterX(),
				rect.getCenterY());
		return turn.createTransformedShape(rect);
	}

	/**
	 * Static helpers only; no instances.
	 */
	private AnnotationTools() {
	}
}
