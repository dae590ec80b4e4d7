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
			// Creating a display makes the current thread a UI thread.
			display = new Display();
		}
		while (!future.isDone()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return future.get();
	}

}
