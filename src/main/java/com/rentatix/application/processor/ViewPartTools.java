package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.widgets.Widget;

/**
 * Adds view parts to their window and takes them out again.
 */
class ViewPartTools {

	/**
	 * Shows the part in its window; without a window (headless) the part stays invisible.
	 */
	static void addToWindow(IViewPart part) {
		IApplicationWindow window = part.getApplicationWindow();
		if (window == null) {
			// Logged only at debug level; a part without a window is simply not shown.
			PACKAGE.Log.log(Level.DEBUG, "no window for " + part); //$NON-NLS-1$
			return;
		}
		window.addViewPart(part);
	}

	/**
	 * Removes the part from its window and disposes its component's widget.
	 */
	static void removeFromWindow(IViewPart part) {
		IApplicationWindow window = part.getApplicationWindow();
		if (window != null) {
			// Removed only when the window shows it, so a second removal, or one for a part never
			// added, does not reach removeViewPart.
			for (IViewPart shown : window.getViewParts()) {
				if (shown == part) {
					window.removeViewPart(part);
					break;
				}
			}
		}
		Object component = part.getComponent();
		Object impl = component instanceof IComponent ? ((IComponent) component).getImpl() : null;
		if (impl instanceof Widget) {
			final Widget widget = (Widget) impl;
			if (!widget.isDisposed()) {
				// Disposal is queued on the display thread, since the stop may run on another
				// thread.
				widget.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// Checked again because the widget may be disposed before the queued task
						// runs.
						if (!widget.isDisposed()) {
							widget.dispose();
						}
					}
				});
			}
		}
	}

	private ViewPartTools() {
	}
}
