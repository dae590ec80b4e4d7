/*
 * Provides the SWT display and a shell that dialogs can use as their parent, through one shared
 * instance returned by get. getParentShell uses the display's active shell when there is one.
 * Otherwise it falls back to a hidden default shell, which is cached in the instance and rebuilt
 * once it has been disposed.
 */
package de.obvara.cryptoki.ui.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTToolkit {

	private static SWTToolkit ACTIVE = new SWTToolkit();

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static SWTToolkit get() {
		return ACTIVE;
	}

	private Shell defaultShell;

	/**
	 * Create an invisible shell centered on the primary monitor, reused as
	 * long as it is not disposed.
	 */
	protected Shell createDefaultShell(Display display) {
		if (defaultShell == null || defaultShell.isDisposed()) {
			Log.log(Level.INFO, "create default shell");
			Rectangle bounds = display.getPrimaryMonitor().getBounds();
			// Example: a primary monitor at 0,0 sized 1920x1080 gives x=960 and y=540, so a
			// zero-sized shell sits at the centre of the screen.
			int x = bounds.x + bounds.width / 2;
			int y = bounds.y + bounds.height / 2;
			defaultShell = new Shell(display, SWT.ON_TOP | SWT.NO_TRIM);
			defaultShell.setBounds(x, y, 0, 0);
			defaultShell.open();
		}
		return defaultShell;
	}

	public Display getDisplay() {
		return DisplayProvider.get().getDisplay();
	}

	public Shell getParentShell() {
		Display display = getDisplay();
		Shell parentShell = display.getActiveShell();
		// When no shell of the application has focus, dialogs are parented to the hidden default
		// shell instead.
		if (parentShell == null || parentShell.isDisposed()) {
			parentShell = createDefaultShell(display);
		}
		return parentShell;
	}

}
