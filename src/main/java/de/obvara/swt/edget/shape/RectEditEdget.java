/*
 * Lets the user move or resize a rectangle on an edget canvas by its interior or by eight square
 * handles on its corners and edge midpoints. Hovering and pressing hit-test the pointer to choose
 * an edit mode and cursor, and a press that hits also notifies the listeners. Dragging starts a
 * gesture and hands the rectangle, plus any coupled rectangles, to a TrackerEdget whose direction
 * flags depend on the mode. When the tracker reports a new shape, its bounds replace the
 * rectangle, the handles are rebuilt and ok() is called, so hitCode and painting always read
 * handles derived from the current rect.
 */
package de.obvara.swt.edget.shape;

import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.edget.IEdget;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tracker;

public class RectEditEdget extends ShapeEditEdget {

	protected static final int HANDLE_WIDTH = 6;

	/**
	 * Half of HANDLE_WIDTH, subtracted from an anchor point so the handle is centered on it: a
	 * corner at (100,50) gives a handle from (97,47) to (103,53).
	 */
	protected static final int HANDLE_CENTER = 3;

	/**
	 * Edited in place by setRect and the tracker callback, so getShape and editMode comparisons
	 * keep referring to the same object.
	 */
	private Rectangle2D rect = new Rectangle2D.Float();

	/**
	 * First digit is the column (0 min X, 1 middle, 2 max X), second the row (0 min Y, 1 middle, 2
	 * max Y), as laid out in updateHandles.
	 */
	private Rectangle2D handle00Rect;

	private Rectangle2D handle10Rect;

	private Rectangle2D handle20Rect;

	private Rectangle2D handle01Rect;

	private Rectangle2D handle21Rect;

	private Rectangle2D handle02Rect;

	private Rectangle2D handle12Rect;

	private Rectangle2D handle22Rect;

	/**
	 * Holds the very instance that was hit (rect or one handle) and is compared with ==;
	 * updateHandles makes new handle objects, so a handle mode set before a rebuild matches
	 * nothing afterwards.
	 */
	private Rectangle2D editMode = null;

	private boolean copy;

	/**
	 * True from a press until a move drag passes the 10-unit threshold in onMouseMoveDown.
	 */
	private boolean fixed;

	private boolean resizeable = true;

	/**
	 * Extra rectangles tracked together with rect; may be null.
	 */
	private Rectangle2D[] coupled;

	private java.util.List<IEdget> listeners = new ArrayList<>();

	public RectEditEdget(EdgetCanvas parent, int style) {
		super(parent, style);
		init();
	}

	/**
	 * @param listener
	 * @see List#add(java.lang.Object)
	 */
	public void addListener(IEdget listener) {
		listeners.add(listener);
	}

	/**
	 * rect comes first, then the coupled rectangles in their order, so the tracker sees all of
	 * them.
	 */
	protected Rectangle2D[] getAllRectangles() {
		if (getCoupled() == null) {
			return new Rectangle2D[] { getRect() };
		}
		Rectangle2D[] allRects = new Rectangle2D[getCoupled().length + 1];
		allRects[0] = getRect();
		System.arraycopy(getCoupled(), 0, allRects, 1, getCoupled().length);
		return allRects;
	}

	/**
	 * Union of rect and all coupled rectangles; unlike getAllRectangles it reads coupled directly
	 * and needs it set.
	 */
	protected Rectangle2D getCommonRect() {
		Rectangle2D result = (Rectangle2D) getRect().clone();
		for (int i = 0; i < coupled.length; i++) {
			result.add(coupled[i]);
		}
		return result;
	}

	public Rectangle2D[] getCoupled() {
		return coupled;
	}

	/**
	 * Opposite corners share a diagonal cursor (00 with 22, 02 with 20), left and right middles
	 * the horizontal one, top and bottom middles the vertical one.
	 */
	@Override
	protected String getCursorID() {
		if (editMode == rect) {
			if (isCopy()) {
				return "cursors/copy"; //$NON-NLS-1$
			} else {
				return "cursors/move"; //$NON-NLS-1$
			}
		}
		if (editMode == handle00Rect) {
			return "cursors/sizeu"; //$NON-NLS-1$
		}
		if (editMode == handle22Rect) {
			return "cursors/sizeu"; //$NON-NLS-1$
		}
		if (editMode == handle02Rect) {
			return "cursors/sized"; //$NON-NLS-1$
		}
		if (editMode == handle20Rect) {
			return "cursors/sized"; //$NON-NLS-1$
		}
		if (editMode == handle01Rect) {
			return "cursors/sizeh"; //$NON-NLS-1$
		}
		if (editMode == handle21Rect) {
			return "cursors/sizeh"; //$NON-NLS-1$
		}
		if (editMode == handle10Rect) {
			return "cursors/sizev"; //$NON-NLS-1$
		}
		if (editMode == handle12Rect) {
			return "cursors/sizev"; //$NON-NLS-1$
		}
		return getDefaultCursorID();
	}

	protected Rectangle2D getRect() {
		return rect;
	}

	/**
	 * Maps the tracker's rectangles back to model coordinates through the inverse transform, using
	 * identity when the transform cannot be inverted; corners are truncated to int and a flipped
	 * result is normalized, e.g. x 80 to 20 gives w -60, then x 20 and w 60.
	 */
	protected Rectangle2D[] getRectangles(Tracker tracker) {
		AffineTransform inverse;
		try {
			inverse = getTransform().createInverse();
		} catch (NoninvertibleTransformException e) {
			inverse = new AffineTransform();
		}
		Rectangle[] rects = tracker.getRectangles();
		Rectangle2D[] result = new Rectangle2D[rects.length];
		float[] points = new float[4];
		for (int i = 0; i < rects.length; i++) {
			Rectangle rect = rects[i];
			points[0] = rect.x;
			points[1] = rect.y;
			points[2] = rect.width + rect.x;
			points[3] = rect.height + rect.y;
			inverse.transform(points, 0, points, 0, 2);
			int x = (int) points[0];
			int y = (int) points[1];
			int w = (int) (points[2] - points[0]);
			int h = (int) (points[3] - points[1]);
			if (w < 0) {
				x += w;
				w = -w;
			}
			if (h < 0) {
				y += h;
				h = -h;
			}
			result[i] = new Rectangle2D.Float(x, y, w, h);
		}
		return result;
	}

	@Override
	public Shape getShape() {
		return rect;
	}

	/**
	 * Handles are tested before the interior, and only when resizeable; below a width of 12
	 * handles 00 and 10 overlap and 00 wins as it is tested first. A miss sets editMode to null.
	 */
	protected boolean hitCode(float x, float y) {
		if (isResizeable()) {
			if (handle00Rect.contains(x, y)) {
				editMode = handle00Rect;
				return true;
			}
			if (handle01Rect.contains(x, y)) {
				editMode = handle01Rect;
				return true;
			}
			if (handle02Rect.contains(x, y)) {
				editMode = handle02Rect;
				return true;
			}
			if (handle10Rect.contains(x, y)) {
				editMode = handle10Rect;
				return true;
			}
			if (handle12Rect.contains(x, y)) {
				editMode = handle12Rect;
				return true;
			}
			if (handle20Rect.contains(x, y)) {
				editMode = handle20Rect;
				return true;
			}
			if (handle21Rect.contains(x, y)) {
				editMode = handle21Rect;
				return true;
			}
			if (handle22Rect.contains(x, y)) {
				editMode = handle22Rect;
				return true;
			}
		}
		if (rect.contains(x, y)) {
			editMode = rect;
			return true;
		}
		editMode = null;
		return false;
	}

	/**
	 * Hit-tests the press position so the first cursor matches what lies under it.
	 */
	private void init() {
		if (rect == null) {
			rect = new Rectangle2D.Float(downX, downY, 0, 0);
		}
		updateHandles();
		hitCode(downX, downY);
		setCursorID(getCursorID());
	}

	/**
	 * Grows the bounds by half a handle on each side so handle squares are repainted too:
	 * (10,10,100,50) becomes (7,7,106,56).
	 */
	@Override
	public void invalidateHotSpot() {
		Rectangle2D bounds2D = getShape().getBounds2D();
		redrawModel(
				bounds2D.getMinX() - (HANDLE_WIDTH / 2),
				bounds2D.getMinY() - (HANDLE_WIDTH / 2),
				bounds2D.getWidth() + HANDLE_WIDTH,
				bounds2D.getHeight() + HANDLE_WIDTH);
	}

	public boolean isCopy() {
		return copy;
	}

	public boolean isMove() {
		return editMode == rect;
	}

	public boolean isResizeable() {
		return resizeable;
	}

	@Override
	public void ok() {
		super.ok();
	}

	/**
	 * fixed is reset before anything else so each new press gets the drag threshold again.
	 */
	@Override
	protected void onMouseDown(EdgetEvent event) {
		this.fixed = true;
		super.onMouseDown(event);
		if (hitCode(event.x, event.y)) {
			triggerEvent(event);
			event.consume();
		}
	}

	/**
	 * A drag that started off every handle and the interior is handled as a move.
	 */
	@Override
	protected void onMouseMoveDown(EdgetEvent event) {
		event.consume();
		if (editMode == null) {
			editMode = rect;
		}
		if (editMode == rect) {
			// Only moves wait for the threshold; resizing starts at once.
			if (fixed) {
				// upon move we wait for some minimal sensible drag
				// start. Otherwhise it is almost impossible to copy
				// a rect by mouse motion because the move starts at
				// the first one downX increments
				double deltaX = Math.abs(event.x - downX);
				double deltaY = Math.abs(event.y - downY);
				if (deltaX < 10 && deltaY < 10) {
					return;
				}
				fixed = false;
			}
		}
		startGesture();
		super.onMouseMoveDown(event);
		// Handle modes add direction bits to SWT.RESIZE, while a move uses the four directions
		// without it.
		int flags = SWT.RESIZE;
		if (editMode == rect) {
			flags = SWT.LEFT | SWT.RIGHT | SWT.UP | SWT.DOWN;
		} else if (editMode == handle00Rect) {
			flags |= SWT.LEFT | SWT.DOWN;
		} else if (editMode == handle01Rect) {
			flags |= SWT.LEFT;
		} else if (editMode == handle02Rect) {
			flags |= SWT.LEFT | SWT.UP;
		} else if (editMode == handle10Rect) {
			flags |= SWT.DOWN;
		} else if (editMode == handle12Rect) {
			flags |= SWT.UP;
		} else if (editMode == handle20Rect) {
			flags |= SWT.RIGHT | SWT.DOWN;
		} else if (editMode == handle21Rect) {
			flags |= SWT.RIGHT;
		} else if (editMode == handle22Rect) {
			flags |= SWT.RIGHT | SWT.UP;
		}
		track(event, flags);
	}

	@Override
	protected void onMouseMoveUp(EdgetEvent event) {
		if (hitCode(event.x, event.y)) {
			setCursorID(getCursorID());
			event.consume();
		} else {
			setCursorID(getDefaultCursorID());
		}
	}

	@Override
	protected void onMouseUp(EdgetEvent event) {
		super.onMouseUp(event);
		// A press followed by a release that never passed the drag threshold started no gesture,
		// so nothing is confirmed.
		if (!isGestureActive()) {
			return;
		}
		event.consume();
		ok();
	}

	@Override
	protected void onPaintAlways(EdgetEvent event) {
		event.gc.setAntialias(SWT.OFF);
		GC gc = event.gc;
		gc.setForeground(getColorBlack());
		// Handles are drawn only when resizeable, matching when hitCode tests them.
		gc.setLineWidth(0);
		drawPath(gc, getRect());
		if (isResizeable()) {
			drawPath(gc, handle00Rect);
			drawPath(gc, handle01Rect);
			drawPath(gc, handle02Rect);
			drawPath(gc, handle10Rect);
			drawPath(gc, handle12Rect);
			drawPath(gc, handle20Rect);
			drawPath(gc, handle21Rect);
			drawPath(gc, handle22Rect);
		}
	}

	protected void redraw(Shape[] shapes) {
		if (shapes == null || shapes.length == 0) {
			return;
		}
		Rectangle2D rect = null;
		for (Shape shape : shapes) {
			if (rect == null) {
				// The first bounds are cloned so add() does not alter a shape's own bounds object.
				rect = (Rectangle2D) shape.getBounds2D().clone();
			} else {
				rect.add(shape.getBounds2D());
			}
		}
		redraw(rect);
	}

	/**
	 * @param listeners
	 * @see List#remove(java.lang.Object)
	 */
	public void removeListener(IEdget listeners) {
		this.listeners.remove(listeners);
	}

	public void setCoupled(Rectangle2D[] coupled) {
		this.coupled = coupled;
	}

	/**
	 * Copies the values into the existing rect instead of replacing it, keeping the getShape
	 * reference and editMode identity valid.
	 */
	public void setRect(Rectangle2D rect) {
		this.rect.setRect(rect);
		updateHandles();
		invalidateHotSpot();
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

	protected void track(EdgetEvent event, int style) {
		final TrackerEdget edget = new TrackerEdget(getEdgetCanvas(),
				2, style);
		edget.setRectangles(getAllRectangles());
		// A change takes only the bounds of the reported shape, keeps the tracker's copy flag for
		// the cursor, disposes the tracker, rebuilds the handles, confirms and repaints the whole
		// canvas.
		edget.setShapeControlListener(new ShapeControlAdapter() {

			@Override
			public void canceled(ShapeEdget source) {
				source.dispose();
			}

			@Override
			public void shapeChanged(ShapeEdget source, Shape shape) {
				getRect().setRect(shape.getBounds2D());
				copy = ((TrackerEdget) source).isCopy();
				source.dispose();
				updateHandles();
				ok();
				getEdgetCanvas().redraw();
			}
		});
	}

	/**
	 * Listeners run in the order they were added; once one vetoes, the rest are skipped.
	 */
	protected void triggerEvent(EdgetEvent event) {
		for (IEdget listener : listeners) {
			listener.handleEvent(event);
			if (event.isVetoed()) {
				break;
			}
		}
	}

	/**
	 * Example: rect (10,20,100,40) gives handle00 at (7,17) and handle12 at (57,57), each 6 by 6.
	 */
	private void updateHandles() {
		handle00Rect = new Rectangle2D.Double(getRect().getMinX()
				- HANDLE_CENTER, getRect().getMinY() - HANDLE_CENTER,
				HANDLE_WIDTH, HANDLE_WIDTH);
		handle01Rect = new Rectangle2D.Double(getRect().getMinX()
				- HANDLE_CENTER, getRect().getMinY() + getRect().getHeight()
						/ 2 - HANDLE_CENTER,
				HANDLE_WIDTH, HANDLE_WIDTH);
		handle02Rect = new Rectangle2D.Double(getRect().getMinX()
				- HANDLE_CENTER, getRect().getMaxY() - HANDLE_CENTER,
				HANDLE_WIDTH, HANDLE_WIDTH);
		handle10Rect = new Rectangle2D.Double(getRect().getMinX()
				+ getRect().getWidth() / 2 - HANDLE_CENTER,
				getRect().getMinY() - HANDLE_CENTER, HANDLE_WIDTH,
				HANDLE_WIDTH);
		handle12Rect = new Rectangle2D.Double(getRect().getMinX()
				+ getRect().getWidth() / 2 - HANDLE_CENTER,
				getRect().getMaxY() - HANDLE_CENTER, HANDLE_WIDTH,
				HANDLE_WIDTH);
		handle20Rect = new Rectangle2D.Double(getRect().getMaxX()
				- HANDLE_CENTER, getRect().getMinY() - HANDLE_CENTER,
				HANDLE_WIDTH, HANDLE_WIDTH);
		handle21Rect = new Rectangle2D.Double(getRect().getMaxX()
				- HANDLE_CENTER, getRect().getMinY() + getRect().getHeight()
						/ 2 - HANDLE_CENTER,
				HANDLE_WIDTH, HANDLE_WIDTH);
		handle22Rect = new Rectangle2D.Double(getRect().getMaxX()
				- HANDLE_CENTER, getRect().getMaxY() - HANDLE_CENTER,
				HANDLE_WIDTH, HANDLE_WIDTH);
	}

}
