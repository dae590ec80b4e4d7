package de.obvara.processor.common;

import java.util.Set;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.RelativeLocatorFactory;
import de.obvara.tools.locator.trusted.TrustedLocatorFactory;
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

	/**
	 * Configure a processor just created from the (completed) creation args; subclasses set
	 * their processor's properties here.
	 */
	protected void basicCreateInstanceConfig(IProcessor processor, IArgs args) throws ObjectCreationException {
		// nothing by default
	}

	protected void basicStart() {
		// nothing by default
	}

	protected void basicStop() {
		// Only RuntimeExceptions are caught; they are logged so the remaining processors still get
		// stopped.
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
		// Agrees only if every running instance agrees; instances not started are not asked.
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
		// The completed args are what the processor and basicCreateInstanceConfig both get.
		IArgs effective = createInstanceArgs(args);
		T instance = basicCreateInstance(effective);
		if (instance == null) {
			// A null instance is returned without being configured or registered.
			return null;
		}
		if (instance instanceof CommonProcessor) {
			CommonProcessor processor = (CommonProcessor) instance;
			processor.setArgs(effective);
		}
		if (instance instanceof IProcessor) {
			basicCreateInstanceConfig((IProcessor) instance, effective);
		}
		// Registered once, even if basicCreateInstance hands back an instance already registered.
		if (!getInstances().contains(instance)) {
			registerInstance(instance);
		}
		return instance;
	}

	/**
	 * The locator factory for the factory's own resources: names relative to the application's
	 * base directory; when the active locator factory is a trusted one, its locators are trusted
	 * too.
	 */
	public ILocatorFactory getLocatorFactory() {
		// A new locator factory on each call, based on the base directory at that moment.
		ILocatorFactory factory = new RelativeLocatorFactory(new FileLocator(FileEnvironment.get().getBaseDir()));
		if (LocatorFactory.get() instanceof TrustedLocatorFactory) {
			factory = new TrustedLocatorFactory(factory);
		}
		return factory;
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
		// Called outside the lock; only the first start reaches it.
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
			// Instances without a lifecycle always count as running.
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
