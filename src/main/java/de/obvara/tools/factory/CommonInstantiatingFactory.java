package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory that creates a new object for each call of {@link #createInstance(IArgs)} with
 * {@link #basicCreateInstance(IArgs)}, from the args completed by the defaults and declarations.
 * 
 * @param <T>
 *            the type of the objects created
 */
public abstract class CommonInstantiatingFactory<T> extends CommonFactory<T> {

	public CommonInstantiatingFactory() {
		super();
	}

	protected abstract T basicCreateInstance(IArgs args) throws ObjectCreationException;

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// Effective args: a copy of the call args completed by defaults and declarations.
		IArgs effective = createInstanceArgs(args);
		T instance = basicCreateInstance(effective);
		// Only fills in a missing factory, so an object that basicCreateInstance tied to another
		// factory keeps it.
		if (instance instanceof IFactorySupport && ((IFactorySupport) instance).getFactory() == null) {
			((IFactorySupport) instance).setFactory(this);
		}
		// Null results are returned but not remembered.
		registerInstance(instance);
		return instance;
	}
}
