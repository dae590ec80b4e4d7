/*
 * Runs a processor to completion and, unless the toolkit is silent, shows its progress in a JFace
 * progress dialog opened through the toolkit's invokeNow. Inside the dialog's runnable, a
 * CommonProcessor gets a MonitorBridge that turns its float progress into 1000 monitor ticks. A
 * daemon watcher thread checks the monitor every 200 ms and calls stop on the processor once the
 * user cancels. Failures leave the dialog in one-element arrays and are rethrown as
 * FunctorException after invokeNow returns, so callers see the same exception type in silent and
 * interactive mode.
 */
package com.rentatix.claptz.tools.ui.swt;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;

/**
 * Runs a processor while a progress dialog shows its progress; the dialog's Cancel stops it.
 */
public class ProgressMonitorTools {

	private static final ILogger Log = LogTools.getLogger("com.rentatix.claptz.tools.ui"); //$NON-NLS-1$

	/**
	 * Reports the progress of the processor to a JFace progress monitor.
	 */
	protected static class MonitorBridge implements IProgressMonitor {

		private final org.eclipse.core.runtime.IProgressMonitor monitor;

		/**
		 * The work announced by begin; done adds up the amounts passed to worked, in the same
		 * units.
		 */
		private float total;

		private float done;

		protected MonitorBridge(org.eclipse.core.runtime.IProgressMonitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public void begin(String name, float totalWork) {
			// Any positive total is mapped to a fixed 1000 ticks, so float work of any scale can
			// be reported as whole ticks; a zero or negative total gives an indeterminate task.
			total = totalWork;
			monitor.beginTask(name == null ? "" : name, //$NON-NLS-1$
					totalWork <= 0 ? org.eclipse.core.runtime.IProgressMonitor.UNKNOWN : 1000);
		}

		@Override
		public void end() {
			monitor.done();
		}

		@Override
		public boolean isCancelled() {
			return monitor.isCanceled();
		}

		@Override
		public void subTask(String name) {
			monitor.subTask(name == null ? "" : name); //$NON-NLS-1$
		}

		@Override
		public void worked(float work) {
			// With no positive total, because the task is indeterminate or begin was not called,
			// work is ignored. Only the growth of the truncated per-mille value is reported, so
			// fractions are not lost: with total 3, each worked(1) gives 333, then 666 − 333 =
			// 333, then 1000 − 666 = 334 ticks.
			if (total > 0) {
				int before = (int) (done * 1000 / total);
				done += work;
				int after = (int) (done * 1000 / total);
				if (after > before) {
					monitor.worked(after - before);
				}
			}
		}
	}

	/**
	 * Run <code>processor</code> (start it and wait for it); with a user interface in a progress
	 * dialog that may be cancelled if <code>cancelable</code>.
	 */
	@SuppressWarnings("rawtypes")
	public static void process(final IProcessor processor, boolean cancelable) throws FunctorException {
		// In silent mode there is no dialog and no cancel; the processor runs on this thread and
		// start wraps its ComponentException.
		if (Toolkit.get().isSilent()) {
			start(processor);
			return;
		}
		// One-element arrays let the lambdas, which may only capture effectively final locals,
		// hand back an exception from start and one from the runnable itself.
		final ComponentException[] failure = new ComponentException[1];
		final Throwable[] crash = new Throwable[1];
		Toolkit.get().invokeNow(() -> {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(SWTStageTools.getParentShellOrDefault());
			try {
				// Passing true for fork runs the runnable outside the UI thread, so the dialog
				// stays responsive; cancelable decides whether its Cancel button is active.
				dialog.run(true, cancelable, monitor -> {
					if (processor instanceof CommonProcessor) {
						((CommonProcessor) processor).setProgressMonitor(new MonitorBridge(monitor));
					}
					// The watcher returns quietly when interrupted, which happens once start
					// returns; only a cancel seen before that leads to stop.
					Thread watcher = new Thread(() -> {
						while (!monitor.isCanceled()) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								return;
							}
						}
						if (monitor.isCanceled()) {
							try {
								processor.stop();
							} catch (ComponentException e) {
								Log.log(Level.WARN, "stopping " + processor + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}, "progress watcher"); //$NON-NLS-1$
					// Being a daemon, a watcher that is still sleeping cannot keep the JVM alive.
					watcher.setDaemon(true);
					watcher.start();
					try {
						processor.start();
					} catch (ComponentException e) {
						failure[0] = e;
					} finally {
						// Interrupting in finally ends the watcher whether start returned normally
						// or failed.
						watcher.interrupt();
					}
					monitor.done();
				});
			} catch (InvocationTargetException e) {
				// Any other throwable from the runnable arrives wrapped; its cause is logged and
				// kept so it can be rethrown.
				Log.log(Level.WARN, "processing " + processor + " failed", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
				crash[0] = e.getCause();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the method then returns without an exception.
				Thread.currentThread().interrupt();
			}
		});
		// A failure of start is thrown in preference to a crash; both keep the original exception
		// as cause.
		if (failure[0] != null) {
			throw new FunctorException(failure[0].getMessage(), failure[0]);
		}
		if (crash[0] != null) {
			throw new FunctorException(crash[0].getMessage(), crash[0]);
		}
	}

	/**
	 * Runs the processor on the caller's thread and wraps a ComponentException into a
	 * FunctorException with the same message.
	 */
	@SuppressWarnings("rawtypes")
	protected static void start(IProcessor processor) throws FunctorException {
		try {
			processor.start();
		} catch (ComponentException e) {
			throw new FunctorException(e.getMessage(), e);
		}
	}

	/**
	 * Only static helpers; no instances.
	 */
	private ProgressMonitorTools() {
		super();
	}

}
