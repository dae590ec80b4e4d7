package com.rentatix.claptz.common.ui.swt;

import de.obvara.tools.ui.Toolkit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The toolkit of the SWT user interface: UI code runs in the thread of its display, and a user
 * can be asked.
 */
public class SWTToolkit extends Toolkit {

	private final Display display;

	public SWTToolkit(Display display) {
		this.display = display;
	}

	public SWTToolkit() {
		this(Display.getDefault());
	}

	/**
	 * The active SWT toolkit, <code>null</code> if the program has no SWT user interface.
	 */
	public static SWTToolkit get() {
		Toolkit toolkit = Toolkit.get();
		return toolkit instanceof SWTToolkit ? (SWTToolkit) toolkit : null;
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * The shell dialogs open on: the active shell, else the first open one; <code>null</code> if
	 * there is none.
	 */
	public Shell getParentShell() {
		if (display.isDisposed()) {
			return null;
		}
		Shell[] result = new Shell[1];
		// Runs on the display thread, blocking the caller until the shell is chosen.
		display.syncExec(() -> {
			Shell shell = display.getActiveShell();
			if (shell == null) {
				for (Shell candidate : display.getShells()) {
					if (!candidate.isDisposed() && candidate.isVisible()) {
						shell = candidate;
						break;
					}
				}
			}
			result[0] = shell;
		});
		return result[0];
	}

	@Override
	public void invokeInUI(Runnable runnable) {
		// Synchronous: returns only after the runnable has run.
		invokeNow(runnable);
	}

	@Override
	public void invokeLater(Runnable runnable) {
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(runnable);
	}

	@Override
	public void invokeNow(Runnable runnable) {
		// On the display thread the runnable runs inline; elsewhere the caller waits for it. With
		// the display disposed it is dropped.
		if (isUIThread()) {
			runnable.run();
		} else if (!display.isDisposed()) {
			display.syncExec(runnable);
		}
	}

	@Override
	public void invokeUpdate(Runnable runnable) {
		// Asynchronous, so updates never block the caller.
		invokeLater(runnable);
	}

	@Override
	public boolean isSilent() {
		// A disposed display means no user can be asked any more.
		return display.isDisposed();
	}

	@Override
	public boolean isUIThread() {
		return !display.isDisposed() && display.getThread() == Thread.currentThread();
	}

}
