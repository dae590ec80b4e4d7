package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window with an information text shown at the mouse over a control until it is
 * {@link #close()}d (or, with a timeout, for that many milliseconds). If it follows the mouse,
 * it moves with the mouse over the control.
 */
public class Tooltip {

	private final Control control;

	private final boolean followMouse;

	private Listener moveListener;

	private Shell shell;

	public Tooltip(Control control, String text, boolean followMouse, int timeout) {
		this.control = control;
		this.followMouse = followMouse;
		Display display = control.getDisplay();
		// The tooltip is a child of the control's shell; NO_FOCUS keeps typing in the control.
		shell = new Shell(control.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		shell.setLayout(new FillLayout());
		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		Label label = new Label(shell, SWT.WRAP);
		label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		label.setText(text == null ? "" : text); //$NON-NLS-1$
		// Packed before it is placed and shown, so the window has its text's size.
		shell.pack();
		moveTo(display.getCursorLocation());
		shell.setVisible(true);
		if (followMouse) {
			// Mouse positions are relative to the control and are turned into display coordinates.
			moveListener = e -> moveTo(control.toDisplay(e.x, e.y));
			control.addListener(SWT.MouseMove, moveListener);
		}
		// A timeout of zero or less keeps the window open until close().
		if (timeout > 0) {
			display.timerExec(timeout, this::close);
		}
	}

	/**
	 * Close the window (again is harmless).
	 */
	public void close() {
		// When the control is already disposed, its listeners went with it.
		if (moveListener != null && !control.isDisposed()) {
			control.removeListener(SWT.MouseMove, moveListener);
			moveListener = null;
		}
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		shell = null;
	}

	public boolean isFollowMouse() {
		return followMouse;
	}

	public boolean isOpen() {
		return shell != null && !shell.isDisposed();
	}

	protected void moveTo(Point point) {
		if (shell != null && !shell.isDisposed()) {
			// Offset 16 pixels right and down so the window does not sit under the cursor, e.g.
			// cursor (100, 50) puts it at (116, 66).
			shell.setLocation(point.x + 16, point.y + 16);
		}
	}
}
