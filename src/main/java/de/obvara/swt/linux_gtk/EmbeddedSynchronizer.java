/*
 * Replaces SWT's own run queue with glib idle callbacks, so asyncExec and syncExec work run on the
 * thread iterating the glib loop. syncExec blocks the caller until its queued task finishes.
 */
package de.obvara.swt.linux_gtk;

import de.obvara.os.linux_gtk.GLib;
import de.obvara.tools.exception.ExceptionTools;

import java.util.concurrent.FutureTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Synchronizer;

public class EmbeddedSynchronizer extends Synchronizer {

	private class IdleCallback extends GLib.GSourceFuncAdapter {
		Runnable runnable;

		IdleCallback(Runnable runnable) {
			super();
			this.runnable = runnable;
		}

		@Override
		public Object invoke(Object[] args) {
			runnable.run();
			return null;
		}
	}

	private Display display;

	public EmbeddedSynchronizer(Display d) {
		super(d);
		this.display = d;
	}

	@Override
	protected void asyncExec(Runnable runnable) {
		GLib.idleAdd(new IdleCallback(runnable));
	}

	@Override
	protected void syncExec(Runnable runnable) {
		// Running inline on the display's own thread avoids waiting on a callback that this same,
		// now blocked, thread would have to run.
		if (Display.getCurrent() == display) {
			runnable.run();
		} else {
			FutureTask<?> future = new FutureTask<Void>(runnable, null);
			GLib.idleAdd(new IdleCallback(future));
			// The FutureTask lets the caller wait for the run to finish on the glib thread.
			ExceptionTools.futureSimpleGet(future);
		}
	}

}
