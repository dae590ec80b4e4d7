/*
 * Runs every call on the SWT display thread through one async executor. The display is fetched in
 * init, so selectExecutorService returns null until init has run.
 */
package de.obvara.jnicallin.generic.swt;

import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;
import de.obvara.jnicallin.generic.AbstractThreadingStrategy;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.executor.DisplayAsyncExecutorService;

import java.util.concurrent.ExecutorService;

import org.eclipse.swt.widgets.Display;

public class SWTThreadingStrategy extends AbstractThreadingStrategy {

	private ExecutorService executorService;

	public SWTThreadingStrategy() {
		super();
	}

	@Override
	public void init(IApplicationContext context) throws JniCallinException {
		super.init(context);
		Display display = DisplayProvider.get().getDisplay();
		executorService = new DisplayAsyncExecutorService(display);
	}

	@Override
	protected ExecutorService selectExecutorService(String name, Object[] args) {
		// The method name and arguments are ignored; all calls share this executor.
		return executorService;
	}

}
