/*
 * Shows ImageData on a canvas inside a scrolled composite, drawn at its natural size from the
 * top-left corner. setContent stores the data, and update turns it into an SWT Image after
 * disposing the previous one. The canvas is resized to the image bounds so the scrolled area
 * matches the image. The canvas's dispose listener frees the last Image along with the widget.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ImageAspectRenderer extends AspectRenderer {

	Canvas canvas;

	ImageData contentImage;
	Image image;

	public void createComponent(IComponent parent) {
		Composite parentComposite = (Composite) parent.getImpl();
		final ScrolledComposite scrolledComposite = new ScrolledComposite(
				parentComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		canvas = new Canvas(scrolledComposite, SWT.NONE);
		// SWT images hold native resources, so the current one is freed when the canvas goes away.
		canvas.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (image != null) {
					image.dispose();
				}
			}

		});
		canvas.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				if (image == null) {
					return;
				}
				e.gc.drawImage(image, 0, 0);
			}

		});

		// The scrolled composite scrolls over the canvas, whose size update sets from the image.
		scrolledComposite.setContent(canvas);

		setComponent(new SWTComponent(scrolledComposite));
		update();
	}

	public void setContent(Object content) {
		contentImage = (ImageData) content;
		update();
	}

	protected void update() {
		if (getComponent() == null) {
			// not displayed
			return;
		}
		// Disposing before replacing keeps at most one native image alive per renderer.
		if (image != null) {
			image.dispose();
			image = null;
		}
		// Null or invalid image data throws here and is ignored. The field then stays null, and
		// the paint listener draws nothing.
		try {
			image = new Image(canvas.getDisplay(), contentImage);
			// Sizing the canvas to the image lets the scrollbars reach every pixel.
			canvas.setBounds(image.getBounds());
			canvas.redraw();
		} catch (RuntimeException e) {
			canvas.redraw();
		}
	}

}
