package de.obvara.swt.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.swt.widgets.Display;

import de.obvara.swt.context.DisplayProvider;

/**
 * Runs tasks later in the display's thread (<code>Display.asyncExec</code>); the display of the
 * {@link DisplayProvider} unless given.
 */
public class DisplayAsyncExecutor implements Executor {

	private final Display display;

	public DisplayAsyncExecutor() {
		this(null);
	}

	public DisplayAsyncExecutor(Display display) {
		this.display = display;
	}

	@Override
	public void execute(Runnable command) {
		Display target = getDisplay();
		// Refuses the task rather than queueing it on a missing or disposed display.
		if (target == null || target.isDisposed()) {
			throw new RejectedExecutionException("no display"); //$NON-NLS-1$
		}
		target.asyncExec(command);
	}

	public Display getDisplay() {
		// Without a given display, the provider's display is looked up on each call.
		return display == null ? DisplayProvider.get().getDisplay() : display;
	}
}
