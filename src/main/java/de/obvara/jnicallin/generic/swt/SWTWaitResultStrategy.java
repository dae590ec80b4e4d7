package de.obvara.jnicallin.generic.swt;

import de.obvara.jnicallin.generic.AbstractWaitResultStrategy;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Display;

public class SWTWaitResultStrategy extends AbstractWaitResultStrategy {

	public SWTWaitResultStrategy() {
		super();
	}

	@Override
	public Object get(Future<Object> future) throws InterruptedException, ExecutionException {
		// Pumps the SWT event loop while waiting, so a call queued to this same display thread can
		// still run instead of deadlocking.
		Display display = Display.getCurrent();
		if (display == null) {
			// Not a UI thread, so there is no event loop to pump; block until the result is ready.
			return future.get();
		}
		while (!future.isDone()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return future.get();
	}

}
