/*
 * Paints a translucent highlight over the text elements in the page selection of a text-selection
 * tool session. On each transient paint it builds an SWT Path with one rectangle per selected
 * layout element, mapped through the edget's transform, fills it with the color (255, 180, 0) at
 * alpha 100 and disposes the path. The color is created lazily and disposed together with the
 * edget.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.claptz.common.ui.ISelection;

import de.obvara.pdf.content.element.CSLayoutElement;
import de.obvara.swt.control.edget.CommonEdget;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;

public class TextMarkerEdget extends CommonEdget {
	private Color color;

	private CommonTextSelectionToolSession session;

	public TextMarkerEdget(EdgetCanvas canvas,
			CommonTextSelectionToolSession session) {
		super(canvas, 2);
		this.session = session;
	}

	/**
	 * Returns null when the session has no page selection, which onPaintTransient treats as
	 * nothing to draw. Each element is cast to CSLayoutElement, and its transformed rect is
	 * reduced to an axis-aligned bounding box.
	 */
	protected Path createPath() {
		ISelection selection = getSession().getPageSelection();
		if (selection == null) {
			return null;
		}
		Path path = new Path(getDisplay());
		for (Iterator<?> i = selection.getElements().iterator(); i.hasNext();) {
			CSLayoutElement element = (CSLayoutElement) i.next();
			Rectangle2D rect = getTransform().createTransformedShape(element.getRect()).getBounds2D();
			path.addRectangle((float) rect.getX(), (float) rect.getY(),
					(float) rect.getWidth(), (float) rect.getHeight());
		}
		return path;
	}

	@Override
	public void dispose() {
		// The null check and the reset let dispose run more than once without disposing the color
		// twice.
		if (color != null) {
			color.dispose();
			color = null;
		}
		super.dispose();
	}

	protected Color getColor() {
		if (color == null) {
			color = new Color(getDisplay(), 255, 180, 0);
		}
		return color;
	}

	public CommonTextSelectionToolSession getSession() {
		return session;
	}

	public void invalidateHotSpot() {
		myRedrawDevice();
	}

	@Override
	protected void onPaintTransient(EdgetEvent event) {
		Path path = createPath();
		if (path == null) {
			return;
		}
		GC gc = event.gc;
		// Antialiasing is off so rectangle edges stay sharp, and alpha 100 out of 255 leaves the
		// text under the fill readable.
		gc.setAntialias(SWT.OFF);
		gc.setBackground(getColor());
		gc.setAlpha(100);
		gc.fillPath(path);
		// Each paint creates a new path and must dispose it after filling.
		path.dispose();
	}

}
