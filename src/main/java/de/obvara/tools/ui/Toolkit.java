package de.obvara.tools.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.concurrent.ICompletable;

/**
 * The user interface toolkit of the program: runs code in the UI thread and tells whether a
 * user can be asked at all. A UI installs its own toolkit with {@link #set(Toolkit)}; the
 * default toolkit is headless and silent: "now" and "in UI" run in the calling thread,
 * "later" and updates run in order in one background thread; an activity that needs the user
 * is cancelled.
 */
public class Toolkit implements IActivityHandler {

	/**
	 * volatile, so a toolkit set in one thread is seen by get in others without locking.
	 */
	private static volatile Toolkit instance = new Toolkit();

	private ExecutorService laterExecutor;

	/**
	 * Carries out an activity that needs the user; without a user it is cancelled.
	 */
	@Override
	public <R> void activityEnter(IActivity<R> activity) {
		// Only unfinished ICompletable activities are cancelled; others are left as they are.
		if (activity instanceof ICompletable && !((ICompletable) activity).isDone()) {
			((ICompletable) activity).cancel();
		}
	}

	public static Toolkit get() {
		return instance;
	}

	public static void set(Toolkit toolkit) {
		instance = toolkit == null ? new Toolkit() : toolkit;
	}

	protected synchronized ExecutorService getLaterExecutor() {
		// Created once on first use. One thread keeps the calls in order, and as a daemon it does
		// not keep the JVM alive, so pending tasks may never run at exit.
		if (laterExecutor == null) {
			laterExecutor = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "toolkit");
				thread.setDaemon(true);
				return thread;
			});
		}
		return laterExecutor;
	}

	/**
	 * Runs the code in the UI thread; waits when called from another thread.
	 */
	public void invokeInUI(Runnable runnable) {
		// The default has no UI thread, so this runs in the caller's thread.
		invokeNow(runnable);
	}

	/**
	 * Runs the code in the UI thread some time later, in the order of the calls.
	 */
	public void invokeLater(Runnable runnable) {
		getLaterExecutor().execute(runnable);
	}

	/**
	 * Runs the code in the UI thread and returns when it is done.
	 */
	public void invokeNow(Runnable runnable) {
		// Runs in the caller's thread; exceptions reach the caller.
		runnable.run();
	}

	/**
	 * Runs a display update in the UI thread some time later.
	 */
	public void invokeUpdate(Runnable runnable) {
		// Updates share the later queue, so they stay in order with invokeLater calls.
		invokeLater(runnable);
	}

	/**
	 * True when no user can be asked (no UI, or running silently); callers then decide without
	 * dialogs.
	 */
	public boolean isSilent() {
		// The default never has a user to ask.
		return true;
	}

	/**
	 * True when the calling thread is the UI thread.
	 */
	public boolean isUIThread() {
		// The default never reports a UI thread, not even for its own background thread.
		return false;
	}
}
