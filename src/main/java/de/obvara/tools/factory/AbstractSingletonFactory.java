package de.obvara.tools.factory;

import java.util.Map;
import java.util.WeakHashMap;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory that keeps one object per owner (e.g. per application window):
 * {@link #ensureSingleton(Object)} creates it on first use and returns it afterwards. The owner is
 * passed in the creation args as "owner".
 * 
 * @param <T>
 *            the type of the objects created
 */
public abstract class AbstractSingletonFactory<T> extends CommonInstantiatingFactory<T> {

	public static final String ARG_OWNER = "owner"; //$NON-NLS-1$

	/**
	 * Weak keys let an entry go once its owner is no longer referenced elsewhere. Owners are
	 * matched by equals and hashCode.
	 */
	private final Map<Object, T> singletons = new WeakHashMap<>();

	private T globalSingleton;

	public AbstractSingletonFactory() {
		super();
	}

	/**
	 * @return the object of the owner (null: the one global object), created on first use
	 */
	public synchronized T ensureSingleton(Object owner) throws ObjectCreationException {
		T result = owner == null ? globalSingleton : singletons.get(owner);
		// A null from createInstance is not kept, so creation is tried again on the next call.
		if (result == null) {
			IArgs args = Args.create();
			if (owner != null) {
				args.put(ARG_OWNER, owner);
			}
			result = createInstance(args);
			if (owner == null) {
				globalSingleton = result;
			} else {
				singletons.put(owner, result);
			}
		}
		return result;
	}

	/**
	 * @return the object of the owner or null if none was created yet
	 */
	public synchronized T getSingleton(Object owner) {
		return owner == null ? globalSingleton : singletons.get(owner);
	}

	/**
	 * Forget the object of the owner.
	 */
	public synchronized T removeSingleton(Object owner) {
		if (owner == null) {
			T old = globalSingleton;
			globalSingleton = null;
			return old;
		}
		return singletons.remove(owner);
	}
}
