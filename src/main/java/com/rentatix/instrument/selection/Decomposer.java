/*
 * Finds the element of a viewer at a model position. A decomposer installed as a viewer attribute
 * takes precedence. Otherwise a new Decomposer is built over the viewer's current page, when that
 * page is a PDF page, and hit-tests the page's visible annotations from last to first. Without
 * such a page, every lookup finds nothing.
 */
package com.rentatix.instrument.selection;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.viewer.common.CommonViewerPage;
import de.obvara.viewer.model.IPagedViewer;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * The decomposer of a viewer: the one installed on it, else the annotations of its current PDF
 * page (the last drawn, i.e. top most, wins).
 */
public class Decomposer implements IDecomposer {

	/**
	 * This key (the class name) is shared by set, which writes the attribute, and getCurrent,
	 * which reads it.
	 */
	private static final String ATTR_DECOMPOSER = Decomposer.class.getName();

	/**
	 * The decomposer of what the viewer shows now.
	 */
	public static IDecomposer getCurrent(Object viewer) {
		Object installed = viewer instanceof IAttributeSupport
				? ((IAttributeSupport) viewer).getAttribute(ATTR_DECOMPOSER)
				: null;
		if (installed instanceof IDecomposer) {
			return (IDecomposer) installed;
		}
		PDPage page = null;
		if (viewer instanceof IPagedViewer) {
			// The page is used only when the current viewer page is backed by a PDPage. Otherwise
			// page stays null.
			CommonViewerPage<?> current = ((IPagedViewer<?, ?, ?, ?>) viewer).getCurrentPage();
			Object impl = current == null ? null : current.getImpl();
			if (impl instanceof PDPage) {
				page = (PDPage) impl;
			}
		}
		// The fallback is built anew on each call, so it always reflects the page current at that
		// moment.
		return new Decomposer(page);
	}

	/**
	 * Installs a decomposer on the viewer (null removes it).
	 */
	public static void set(IDecomposer decomposer, Object viewer) {
		// A viewer without attributes cannot hold a decomposer, so the call is silently ignored.
		if (!(viewer instanceof IAttributeSupport)) {
			return;
		}
		if (decomposer == null) {
			((IAttributeSupport) viewer).removeAttribute(ATTR_DECOMPOSER);
		} else {
			((IAttributeSupport) viewer).setAttribute(ATTR_DECOMPOSER, decomposer);
		}
	}

	private final PDPage page;

	protected Decomposer(PDPage page) {
		this.page = page;
	}

	public Rectangle2D getBounds(Object element) {
		// Only annotations with a rectangle have bounds, and the rectangle is normalized so its
		// width and height are not negative.
		if (element instanceof PDAnnotation && ((PDAnnotation) element).getRectangle() != null) {
			return ((PDAnnotation) element).getRectangle().toNormalizedRectangle();
		}
		// This is the empty rectangle at 0,0 with size 0, which contains no point, so such
		// elements are never hit.
		return new Rectangle2D.Double();
	}

	public Object getElementAt(double x, double y) {
		if (page == null) {
			return null;
		}
		List<PDAnnotation> annotations = page.getAnnotations();
		// Walking backwards returns the annotation drawn last. For example, if the point lies in
		// annotations 0 and 2, annotation 2 is returned.
		for (int i = annotations.size() - 1; i >= 0; i--) {
			PDAnnotation annotation = annotations.get(i);
			// Hidden annotations are skipped, so a point over only hidden ones yields null.
			if (!annotation.isHidden() && getBounds(annotation).contains(x, y)) {
				return annotation;
			}
		}
		return null;
	}

	public PDPage getPage() {
		return page;
	}
}
