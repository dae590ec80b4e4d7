package de.obvara.swt.edget.shape;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tracker;

import de.obvara.swt.control.edget.EdgetCanvas;

/**
 * Moves or resizes rectangles with an SWT {@link Tracker} (started once the edget is set up): on
 * success the shape is the first rectangle as tracked (model coordinates); with the Ctrl key
 * pressed during tracking it is a copy ({@link #isCopy()}).
 */
public class TrackerEdget extends ShapeEdget {

	private boolean copy;

	private Rectangle2D[] rectangles = new Rectangle2D[0];

	private Rectangle2D[] result;

	private final int trackerStyle;

	public TrackerEdget(EdgetCanvas canvas, int style, int trackerStyle) {
		super(canvas, style);
		this.trackerStyle = trackerStyle;
		// Tracking starts only after the constructor returns, so a setRectangles call made right
		// after creation still applies.
		getDisplay().asyncExec(this::track);
	}

	@Override
	public Shape getShape() {
		// Until tracking ends, this is the first rectangle given; with none given, it is null.
		Rectangle2D[] rects = result == null ? rectangles : result;
		return rects.length == 0 ? null : rects[0];
	}

	/**
	 * The rectangles as tracked (model coordinates), or null before the tracking ended.
	 */
	public Rectangle2D[] getTrackedRectangles() {
		return result == null ? null : result.clone();
	}

	public boolean isCopy() {
		return copy;
	}

	public void setRectangles(Rectangle2D[] rectangles) {
		this.rectangles = rectangles == null ? new Rectangle2D[0] : rectangles.clone();
	}

	protected void track() {
		// The edget or its canvas may have been disposed before this queued call ran.
		if (isDisposed() || getEdgetCanvas().isDisposed()) {
			return;
		}
		AffineTransform transform = getTransform();
		Rectangle[] device = new Rectangle[rectangles.length];
		for (int i = 0; i < rectangles.length; i++) {
			// Device rectangles are the rounded bounds of the transformed rectangles. For example,
			// scale 2 turns model x 1.3 into 2.6, which rounds to 3.
			Rectangle2D bounds = transform.createTransformedShape(rectangles[i]).getBounds2D();
			device[i] = new Rectangle((int) Math.round(bounds.getX()), (int) Math.round(bounds.getY()),
					(int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()));
		}
		Tracker tracker = new Tracker(getEdgetCanvas(), trackerStyle);
		tracker.setRectangles(device);
		tracker.setStippled(true);
		tracker.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.CTRL) {
				copy = true;
			}
		});
		tracker.addListener(SWT.KeyUp, e -> {
			if (e.keyCode == SWT.CTRL) {
				copy = false;
			}
		});
		// The gesture starts before open, because open blocks until the tracking ends.
		startGesture();
		boolean done = tracker.open();
		// The rectangles are read before the tracker is disposed.
		Rectangle[] tracked = tracker.getRectangles();
		tracker.dispose();
		// open returns false when the tracking was cancelled; the gesture then ends with no shape.
		if (!done) {
			cancel();
			return;
		}
		AffineTransform inverse;
		try {
			inverse = transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			// If the transform has no inverse, device coordinates are taken as model coordinates.
			inverse = new AffineTransform();
		}
		result = new Rectangle2D[tracked.length];
		for (int i = 0; i < tracked.length; i++) {
			Rectangle r = tracked[i];
			result[i] = inverse.createTransformedShape(new Rectangle2D.Double(r.x, r.y, r.width, r.height))
					.getBounds2D();
		}
		ok();
	}
}
