package de.obvara.processor.common;

import java.util.Set;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The base of the factories creating processors: a processor created gets the (completed)
 * creation args. The factory has a lifecycle: stopping it stops the processors it created that
 * still run; it agrees to stop only if they do.
 * 
 * @param <T>
 *            the type of the processors created
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonProcessorFactory<T> extends CommonInstantiatingFactory<T> implements IStartStop {

	private static final ILogger Log = PACKAGE.Log;

	private boolean started;

	protected CommonProcessorFactory() {
		super();
	}

	protected void basicStart() {
		// nothing by default
	}

	protected void basicStop() {
		for (Object instance : getInstances()) {
			if (instance instanceof IStartStop && ((IStartStop) instance).isStarted()) {
				try {
					((IStartStop) instance).stop();
				} catch (RuntimeException e) {
					Log.log(Level.WARN, "stopping " + instance + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	protected boolean basicStopRequested(Set reasons) {
		for (Object instance : getInstances()) {
			if (instance instanceof IStartStop && ((IStartStop) instance).isStarted()
					&& !((IStartStop) instance).stopRequested(reasons)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		IArgs effective = createInstanceArgs(args);
		T instance = basicCreateInstance(effective);
		if (instance == null) {
			return null;
		}
		if (instance instanceof CommonProcessor) {
			CommonProcessor processor = (CommonProcessor) instance;
			processor.setArgs(effective);
		}
		if (!getInstances().contains(instance)) {
			registerInstance(instance);
		}
		return instance;
	}

	@Override
	public Class getResultType() {
		return IProcessor.class;
	}

	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	@Override
	public void start() throws ComponentException {
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		basicStart();
	}

	@Override
	public void stop() throws ComponentException {
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
		}
		basicStop();
	}

	/**
	 * The number of processors created by this factory that still run.
	 */
	public int size() {
		int count = 0;
		for (Object instance : getInstances()) {
			if (!(instance instanceof IStartStop) || ((IStartStop) instance).isStarted()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean stopRequested(Set reasons) {
		return basicStopRequested(reasons);
	}
}
