package de.obvara.swt.control.edget;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.tools.swt.SWTTools;

/**
 * The base of the edgets: put on top of its canvas when made, it gets the canvas events as
 * <code>on...</code> calls (mouse down, up, moves with the button down or up, keys, traversal,
 * painting), remembers where the mouse went down (<code>downX</code>, <code>downY</code>) and was
 * last (<code>prevX</code>, <code>prevY</code>) in model coordinates, and draws shapes given in model
 * coordinates. Cursors are named by ids ("cursors/move", "cursors/sizeh"...).
 */
public abstract class CommonEdget implements IEdget {

	public static final String CURSOR_DEFAULT = "cursors/default"; //$NON-NLS-1$

	/**
	 * Margin (device pixels) added around areas redrawn, for line widths and antialiasing.
	 */
	protected static final int REDRAW_MARGIN = 3;

	private final EdgetCanvas canvas;

	private int clickCount;

	private String cursorId;

	private boolean disposed;

	protected float downX;

	protected float downY;

	private boolean mouseDown;

	protected float prevX;

	protected float prevY;

	private final int style;

	protected CommonEdget(EdgetCanvas canvas, int style) {
		this.canvas = canvas;
		this.style = style;
		// Registered from here, before any subclass constructor has run.
		canvas.addEdget(this);
	}

	/**
	 * Keep the event's position inside the model area.
	 */
	protected void constrainEvent(EdgetEvent event) {
		if (event.editor == null || event.editor.getModel() == null) {
			return;
		}
		IGEditModel model = event.editor.getModel();
		Rectangle2D area = model.getGEditModelRect();
		if (area == null) {
			return;
		}
		// Clamped to the model rectangle, e.g. area (0, 0, 100, 50) turns (120, -5) into (100, 0).
		event.x = (float) Math.max(area.getMinX(), Math.min(area.getMaxX(), event.x));
		event.y = (float) Math.max(area.getMinY(), Math.min(area.getMaxY(), event.y));
	}

	/**
	 * Remove the edget from its canvas and repaint where it was.
	 */
	public void dispose() {
		// A second dispose does nothing.
		if (disposed) {
			return;
		}
		// On a disposed canvas, the repaint and cursor reset are skipped, but the edget is still
		// removed.
		if (!canvas.isDisposed()) {
			invalidateHotSpot();
			if (cursorId != null) {
				// The cursor is reset only if this edget set one.
				canvas.setCursor(null);
			}
		}
		disposed = true;
		canvas.removeEdget(this);
	}

	/**
	 * Draw the outline of the shape (model coordinates).
	 */
	protected void drawPath(GC gc, Shape shape) {
		drawPath(gc, shape, null);
	}

	/**
	 * Draw the outline of the shape, mapped by the transformation (model to device; the canvas
	 * transformation if null).
	 */
	protected void drawPath(GC gc, Shape shape, AffineTransform transform) {
		if (shape == null) {
			return;
		}
		// The Path holds native resources and is disposed in finally, even if drawing fails.
		Path path = SWTTools.toPath(gc.getDevice(), shape.getPathIterator(transform == null ? getTransform() : transform));
		try {
			gc.drawPath(path);
		} finally {
			path.dispose();
		}
	}

	/**
	 * Fill the shape (model coordinates) with the background color and draw its outline.
	 */
	protected void fillPath(GC gc, Shape shape) {
		if (shape == null) {
			return;
		}
		Path path = SWTTools.toPath(gc.getDevice(), shape.getPathIterator(getTransform()));
		try {
			gc.fillPath(path);
			gc.drawPath(path);
		} finally {
			path.dispose();
		}
	}

	/**
	 * The number of clicks of the last mouse down (2 for a double click).
	 */
	protected int getClickCount() {
		return clickCount;
	}

	protected Color getColorBlack() {
		return getDisplay().getSystemColor(SWT.COLOR_BLACK);
	}

	/**
	 * The id of the cursor to show now.
	 */
	protected String getCursorID() {
		return cursorId == null ? getDefaultCursorID() : cursorId;
	}

	protected String getDefaultCursorID() {
		return CURSOR_DEFAULT;
	}

	public Display getDisplay() {
		return canvas.getDisplay();
	}

	public EdgetCanvas getEdgetCanvas() {
		return canvas;
	}

	public int getStyle() {
		return style;
	}

	/**
	 * The transformation from model to device coordinates.
	 */
	protected AffineTransform getTransform() {
		return canvas.getTransform();
	}

	@Override
	public void handleEvent(EdgetEvent event) {
		if (disposed) {
			return;
		}
		switch (event.type) {
		case SWT.Paint:
			// The transient part is painted after the permanent one, so it lies on top.
			onPaintAlways(event);
			onPaintTransient(event);
			break;
		case SWT.MouseDown:
			// Only button 1 tracks the down state. Other buttons call onMousePopup on both down
			// and up, so one right click reaches it twice.
			if (event.button == 1) {
				mouseDown = true;
				onMouseDown(event);
			} else {
				onMousePopup(event);
			}
			break;
		case SWT.MouseDoubleClick:
			onMouseDoubleClick(event);
			break;
		case SWT.MouseUp:
			if (event.button == 1) {
				mouseDown = false;
				onMouseUp(event);
			} else {
				onMousePopup(event);
			}
			break;
		case SWT.MouseMove:
			onMouseMove(event);
			break;
		case SWT.MouseEnter:
			onMouseEnter(event);
			break;
		case SWT.MouseExit:
			onMouseExit(event);
			break;
		case SWT.KeyDown:
			onKeyDown(event);
			break;
		case SWT.KeyUp:
			onKeyUp(event);
			break;
		case SWT.Traverse:
			onTraverse(event);
			break;
		case SWT.MenuDetect:
			onMousePopup(event);
			break;
		default:
			break;
		}
	}

	/**
	 * Repaint the area of the edget (the whole canvas by default).
	 */
	public void invalidateHotSpot() {
		myRedrawDevice();
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * True while the mouse button is down (after a mouse down on this edget).
	 */
	protected boolean isMouseDown() {
		return mouseDown;
	}

	/**
	 * Repaint the whole canvas.
	 */
	protected void myRedrawDevice() {
		if (!canvas.isDisposed()) {
			canvas.redraw();
		}
	}

	protected void onKeyDown(EdgetEvent event) {
		// nothing by default
	}

	protected void onKeyUp(EdgetEvent event) {
		// nothing by default
	}

	protected void onMouseDoubleClick(EdgetEvent event) {
		// nothing by default
	}

	protected void onMouseDown(EdgetEvent event) {
		// count is 2 for the down of a double click.
		clickCount = event.count;
		downX = event.x;
		downY = event.y;
		prevX = event.x;
		prevY = event.y;
	}

	protected void onMouseEnter(EdgetEvent event) {
		// nothing by default
	}

	protected void onMouseExit(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * The mouse moved: {@link #onMouseMoveDown(EdgetEvent)} or
	 * {@link #onMouseMoveUp(EdgetEvent)}, then the position is remembered.
	 */
	protected void onMouseMove(EdgetEvent event) {
		if (mouseDown) {
			onMouseMoveDown(event);
		} else {
			onMouseMoveUp(event);
		}
		// The position is stored after the handlers, so they see the last position in prevX/prevY,
		// e.g. drag delta = event.x - prevX.
		prevX = event.x;
		prevY = event.y;
	}

	protected void onMouseMoveDown(EdgetEvent event) {
		// nothing by default
	}

	protected void onMouseMoveUp(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * A context menu is asked for.
	 */
	protected void onMousePopup(EdgetEvent event) {
		// nothing by default
	}

	protected void onMouseUp(EdgetEvent event) {
		// mouseDown is already false when this runs.
		prevX = event.x;
		prevY = event.y;
	}

	/**
	 * A traversal key (Tab, Escape...) was pressed; consuming the event keeps the focus on the
	 * canvas.
	 */
	protected void onTraverse(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * Paint what the edget always shows.
	 */
	protected void onPaintAlways(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * Paint what the edget shows during an interaction.
	 */
	protected void onPaintTransient(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * Repaint the bounds of the shape (model coordinates).
	 */
	protected void redraw(Shape shape) {
		if (shape == null) {
			return;
		}
		Rectangle2D bounds = shape.getBounds2D();
		redrawModel(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	/**
	 * Repaint the rectangle (model coordinates; width and height may be negative).
	 */
	protected void redrawModel(double x, double y, double width, double height) {
		if (canvas.isDisposed()) {
			return;
		}
		// Negative extents are normalized, e.g. x 10, width -4 becomes x 6, width 4.
		Rectangle2D rect = new Rectangle2D.Double(Math.min(x, x + width), Math.min(y, y + height),
				Math.abs(width), Math.abs(height));
		Rectangle2D device = getTransform().createTransformedShape(rect).getBounds2D();
		// The bounds are rounded outward and grown by the margin, e.g. device x 10.4, width 5.2
		// gives x 7 and width 6 + 6 + 1 = 13, covering 7 to 20.
		int dx = (int) Math.floor(device.getMinX()) - REDRAW_MARGIN;
		int dy = (int) Math.floor(device.getMinY()) - REDRAW_MARGIN;
		int dw = (int) Math.ceil(device.getWidth()) + 2 * REDRAW_MARGIN + 1;
		int dh = (int) Math.ceil(device.getHeight()) + 2 * REDRAW_MARGIN + 1;
		// true also redraws the children under the area.
		canvas.redraw(dx, dy, dw, dh, true);
	}

	/**
	 * Show the cursor of the id.
	 */
	protected void setCursorID(String id) {
		// The id is kept even on a disposed canvas, so getCursorID still reports it.
		cursorId = id;
		if (canvas.isDisposed()) {
			return;
		}
		canvas.setCursor(toCursor(id));
	}

	protected Cursor toCursor(String id) {
		int cursor;
		if (id == null || CURSOR_DEFAULT.equals(id)) {
			// A null cursor makes the canvas show its default cursor.
			return null;
		} else if (id.endsWith("/move")) { //$NON-NLS-1$
			cursor = SWT.CURSOR_SIZEALL;
		} else if (id.endsWith("/copy")) { //$NON-NLS-1$
			cursor = SWT.CURSOR_HAND;
		} else if (id.endsWith("/sizeu")) { //$NON-NLS-1$
			cursor = SWT.CURSOR_SIZENWSE;
		} else if (id.endsWith("/sized")) { //$NON-NLS-1$
			cursor = SWT.CURSOR_SIZENESW;
		} else if (id.endsWith("/sizeh")) { //$NON-NLS-1$
			cursor = SWT.CURSOR_SIZEWE;
		} else if (id.endsWith("/sizev")) { //$NON-NLS-1$
			cursor = SWT.CURSOR_SIZENS;
		} else if (id.endsWith("/cross")) { //$NON-NLS-1$
			cursor = SWT.CURSOR_CROSS;
		} else {
			cursor = SWT.CURSOR_ARROW;
		}
		// System cursors belong to the display and must not be disposed by the edget.
		return getDisplay().getSystemCursor(cursor);
	}
}
