/*
 * Creates an SWT Display on the thread that runs the glib main loop and hands it to other threads.
 * The constructor wraps createDisplay in a FutureTask and queues it through a glib idle callback.
 * That callback records the running thread in the static GuiThread, installs a logging exception
 * handler and runs the task. getDisplay blocks until the task is done.
 */
package de.obvara.swt.linux_gtk;

import de.obvara.os.linux_gtk.GLib;
import de.obvara.swt.context.CommonDisplayProvider;
import de.obvara.swt.context.IEmbeddedDisplayProvider;
import de.obvara.tools.yalf.api.Level;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.eclipse.swt.widgets.Display;

public class EmbeddedDisplayProvider extends CommonDisplayProvider implements
		IEmbeddedDisplayProvider {

	protected static Thread GuiThread = null;

	private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

		protected ExceptionHandler() {
			super();
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			PACKAGE.Log.log(Level.SEVERE, "GUI thread uncaught exception", e); //$NON-NLS-1$
		}
	}

	private class IdleCallback extends GLib.GSourceFuncAdapter {
		ExceptionHandler exceptionHandler;

		protected IdleCallback(ExceptionHandler exceptionHandler) {
			super();
			this.exceptionHandler = exceptionHandler;
		}

		@Override
		public Integer invoke(Object[] args) {
			// GuiThread is static, so later providers built on this thread run the task directly.
			GuiThread = Thread.currentThread();
			GuiThread.setUncaughtExceptionHandler(exceptionHandler);
			displayFuture.run();
			// 0 is FALSE for a GSourceFunc, so glib drops the idle source after this single run.
			return 0;
		}
	}

	protected final FutureTask<Display> displayFuture;

	public EmbeddedDisplayProvider() {
		super();
		displayFuture = new FutureTask<Display>(new Callable<Display>() {
			@Override
			public Display call() {
				return EmbeddedDisplayProvider.this.createDisplay();
			}
		});

		// Off the GUI thread, or before one is known, creation must be queued on the glib loop.
		// Running it inline would create the Display on the wrong thread.
		if (GuiThread == null || !(Thread.currentThread() == GuiThread)) {
			GLib.idleAdd(new IdleCallback(new ExceptionHandler()));
		} else {
			displayFuture.run();
		}
	}

	protected Display createDisplay() {
		Display d = new Display();
		// project embedded implementation of Synchronizer
		d.setSynchronizer(new EmbeddedSynchronizer(d));
		return d;
	}

	@Override
	public Display getDisplay() {
		try {
			return displayFuture.get();
		} catch (InterruptedException e) {
			PACKAGE.Log.log(Level.SEVERE, "GUI thread interrupted"); //$NON-NLS-1$
			// Restores the interrupt flag the wait cleared; callers then get null rather than a
			// Display.
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			PACKAGE.Log.log(Level.SEVERE, "GUI thread display creation exception", e); //$NON-NLS-1$
			// call() declares no checked exceptions, so the cause can only be an Error or a
			// RuntimeException, and the final throw is not reached.
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new InternalError("Program execution should not reach this point"); //$NON-NLS-1$
		}
	}

	/**
	 * Use with care. See {@link IEmbeddedDisplayProvider#getGUIThread()}
	 */
	@Override
	public Thread getGUIThread() {
		synchronized (this) {
			return GuiThread;
		}
	}

	@Override
	public void terminate() {
		// Only sets the flag; the display and the glib loop are left running, which is why
		// waitTerminate has nothing to wait for.
		setTerminated(true);
	}

	@Override
	public void waitTerminate() throws InterruptedException {
		// nothing to do
	}

}
