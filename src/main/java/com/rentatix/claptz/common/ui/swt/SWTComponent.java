package com.rentatix.claptz.common.ui.swt;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;

/**
 * An {@link IComponent} wrapping an SWT control. Cursor ids name SWT system cursors
 * ("cursors/arrow", "cursors/beam", "cursors/select", "cursors/move", "cursors/copy",
 * "cursors/sizeh", "cursors/sizev", "cursors/sizeu", "cursors/sized"); unknown ids show the arrow.
 */
public class SWTComponent implements IComponent {

	private final Control control;

	/**
	 * Wrapping the first control replaces any non-SWT toolkit by one on the control's display;
	 * later components keep it. A null control changes nothing, and redraw and setCursor then do
	 * nothing.
	 */
	public SWTComponent(Control control) {
		this.control = control;
		if (control != null && !(Toolkit.get() instanceof SWTToolkit)) {
			// an SWT user interface is present: UI work goes through its display from now on
			Toolkit.set(new SWTToolkit(control.getDisplay()));
		}
	}

	/**
	 * Repaint the whole control.
	 */
	protected void basicRedraw() {
		control.redraw();
	}

	/**
	 * Repaint a part of the control (in model coordinates, here the control's pixels).
	 */
	protected void basicRedraw(double x, double y, double width, double height, boolean clear) {
		// Floor the origin and ceil the size: (10.4, 5.6, 20.2, 8.1) repaints (10, 5, 21, 9).
		control.redraw((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(width),
				(int) Math.ceil(height), clear);
	}

	protected int cursorStyle(String id) {
		if (id == null) {
			return SWT.CURSOR_ARROW;
		}
		// Only the text after the last "/" counts, so "beam" and "cursors/beam" give the same
		// cursor; null and unknown ids give the arrow.
		switch (id.substring(id.lastIndexOf('/') + 1)) {
		case "beam": //$NON-NLS-1$
			return SWT.CURSOR_IBEAM;
		case "select": //$NON-NLS-1$
			return SWT.CURSOR_CROSS;
		case "move": //$NON-NLS-1$
			return SWT.CURSOR_SIZEALL;
		case "copy": //$NON-NLS-1$
			return SWT.CURSOR_HAND;
		case "sizeh": //$NON-NLS-1$
			return SWT.CURSOR_SIZEWE;
		case "sizev": //$NON-NLS-1$
			return SWT.CURSOR_SIZENS;
		case "sizeu": //$NON-NLS-1$
			return SWT.CURSOR_SIZENESW;
		case "sized": //$NON-NLS-1$
			return SWT.CURSOR_SIZENWSE;
		case "wait": //$NON-NLS-1$
			return SWT.CURSOR_WAIT;
		default:
			return SWT.CURSOR_ARROW;
		}
	}

	public Control getControl() {
		return control;
	}

	@Override
	public Object getImpl() {
		return control;
	}

	protected boolean isAlive() {
		return control != null && !control.isDisposed();
	}

	@Override
	public void redraw() {
		if (isAlive()) {
			// Off the display thread the repaint is queued, and liveness is checked again when it
			// runs because the control may be disposed meanwhile.
			if (control.getDisplay().getThread() == Thread.currentThread()) {
				basicRedraw();
			} else {
				control.getDisplay().asyncExec(() -> {
					if (isAlive()) {
						basicRedraw();
					}
				});
			}
		}
	}

	/**
	 * Repaint the rectangle given.
	 */
	public void redraw(double x, double y, double width, double height, boolean clear) {
		// Unlike redraw(), this does not change threads; SWT accepts the call only on the display
		// thread.
		if (isAlive()) {
			basicRedraw(x, y, width, height, clear);
		}
	}

	@Override
	public void setCursor(String id) {
		if (isAlive()) {
			// System cursors belong to the display and must not be disposed here.
			Cursor cursor = control.getDisplay().getSystemCursor(cursorStyle(id));
			control.setCursor(cursor);
		}
	}

	@Override
	public String toString() {
		return "SWTComponent[" + control + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
