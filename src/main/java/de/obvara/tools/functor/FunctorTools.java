package de.obvara.tools.functor;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Static helpers to create objects through the factories of the {@link Outlet} and to perform
 * them.
 */
public class FunctorTools {

	/**
	 * Hand out an object created for the caller as the result of a call: an object with a
	 * lifecycle (a processor, a viewer) that is not running yet is started.
	 * 
	 * @return the object
	 */
	public static <T> T asResult(T object) throws FunctorException {
		// The object is started only if it is not running yet, so handing out the same object
		// twice does not start it twice.
		if (object instanceof IStartStop && !((IStartStop) object).isStarted()) {
			((IStartStop) object).start();
		}
		return object;
	}

	/**
	 * Converts ObjectCreationException so that the perform paths throw only FunctorException.
	 */
	protected static Object createInstance(IFactory<?> factory, IArgs args) throws FunctorException {
		try {
			return factory.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		}
	}

	/**
	 * Create an object with the factory and start it if it has a lifecycle.
	 * 
	 * @return the object created
	 */
	public static Object launch(IFactory<?> factory, IArgs args) throws ObjectCreationException {
		// Null args become empty args. Unlike asResult, start is called without checking
		// isStarted.
		Object instance = factory.createInstance(args == null ? Args.create() : args);
		if (instance instanceof IStartStop) {
			((IStartStop) instance).start();
		}
		return instance;
	}

	/**
	 * Create an object with the factory of the id and start it if it has a lifecycle.
	 */
	public static Object launch(String factoryId, IArgs args) throws ObjectCreationException {
		// Here a missing factory is an ObjectCreationException; lookupFactory reports it as a
		// FunctorExecutionException.
		IFactory<?> factory = Outlet.get().lookupFactory(factoryId);
		if (factory == null) {
			throw new ObjectCreationException("no factory '" + factoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return launch(factory, args);
	}

	protected static IFactory<?> lookupFactory(String factoryId) throws FunctorException {
		IFactory<?> factory = Outlet.get().lookupFactory(factoryId);
		if (factory == null) {
			throw new FunctorExecutionException("no factory '" + factoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return factory;
	}

	/**
	 * Create an object with the factory and perform it: a functor is performed with the args, an
	 * object with a lifecycle is started; the functor's result, a finished processor's result (or the
	 * object) is returned.
	 */
	@SuppressWarnings("rawtypes")
	public static Object perform(IFactory<?> factory, IArgs args) throws FunctorException {
		if (args == null) {
			args = Args.create();
		}
		Object instance = createInstance(factory, args);
		if (instance instanceof IFunctor) {
			// The factory is the call's receiver. A functor is performed and returned from here
			// without being started.
			return ((IFunctor) instance).perform(new FunctorCall(factory, args));
		}
		if (instance instanceof IStartStop) {
			((IStartStop) instance).start();
		}
		// A processor that has finished answers with its result (an importer's document, a
		// timestamp); a failed one fails the call. One still running (or without a result) is
		// returned itself.
		if (instance instanceof IProcessor) {
			IProcessor<?> processor = (IProcessor<?>) instance;
			// Failure is checked before the result, so a failed processor with a partial result
			// still fails the call.
			if (processor.isFailed()) {
				throw new FunctorExecutionException(processor.getException());
			}
			if (processor.getResult() != null) {
				return processor.getResult();
			}
		}
		return instance;
	}

	/**
	 * {@link #perform(IFactory, IArgs)} with a factory given as {@link IFactory} or by its id.
	 */
	@SuppressWarnings("rawtypes")
	public static Object perform(Object factory, IArgs args) throws FunctorException {
		if (factory instanceof IFactory) {
			return perform((IFactory) factory, args);
		}
		if (factory == null) {
			throw new FunctorExecutionException("no factory"); //$NON-NLS-1$
		}
		// Any other object, typically a String, is used as a factory id through its string form.
		return perform(String.valueOf(factory), args);
	}

	/**
	 * {@link #perform(IFactory, IArgs)} with the factory of the id.
	 */
	public static Object perform(String factoryId, IArgs args) throws FunctorException {
		return perform(lookupFactory(factoryId), args);
	}

	private FunctorTools() {
	}
}
