package de.obvara.swt.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.swt.widgets.Display;

import de.obvara.swt.context.DisplayProvider;

/**
 * Runs tasks in the display's thread and waits for them (<code>Display.syncExec</code>); the
 * display of the {@link DisplayProvider} unless given.
 */
public class DisplaySyncExecutor implements Executor {

	private final Display display;

	public DisplaySyncExecutor() {
		this(null);
	}

	public DisplaySyncExecutor(Display display) {
		this.display = display;
	}

	@Override
	public void execute(Runnable command) {
		// Without a given display, the provider's display is looked up on each call.
		Display target = display == null ? DisplayProvider.get().getDisplay() : display;
		if (target == null || target.isDisposed()) {
			throw new RejectedExecutionException("no display"); //$NON-NLS-1$
		}
		// Blocks the caller until the display thread has run the task.
		target.syncExec(command);
	}
}
