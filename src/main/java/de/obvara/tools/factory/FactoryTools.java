package de.obvara.tools.factory;

import java.util.Collection;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Static helpers around the {@link Outlet}.
 */
@SuppressWarnings("rawtypes")
public class FactoryTools {

	/**
	 * Create an object with the factory of the id.
	 * 
	 * @throws ObjectCreationException
	 *             if there is no such factory or it fails
	 */
	public static Object createInstance(String factoryId, IArgs args) throws ObjectCreationException {
		// The lookup may create and register a factory when the id is a factory class name.
		IFactory factory = Outlet.get().lookupFactory(factoryId);
		if (factory == null) {
			throw new ObjectCreationException("no factory '" + factoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Null args become empty args, so the factory always receives non-null args.
		return factory.createInstance(args == null ? Args.create() : args);
	}

	/**
	 * Create an object with the registered factory of the class (see
	 * {@link #lookupFactory(Class)}).
	 * 
	 * @throws ObjectCreationException
	 *             if there is no such factory or it fails
	 */
	public static Object createInstance(Class<? extends IFactory> factoryClass, IArgs args)
			throws ObjectCreationException {
		IFactory factory = lookupFactory(factoryClass);
		if (factory == null) {
			throw new ObjectCreationException("no factory '" + factoryClass.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return factory.createInstance(args == null ? Args.create() : args);
	}

	/**
	 * @return the registered factory of the class (registered under the class name or any
	 *         instance of it); created and registered if there is none, null if the class can't
	 *         be instantiated
	 */
	@SuppressWarnings("unchecked")
	public static <F extends IFactory> F lookupFactory(Class<F> factoryClass) {
		// By class name first, which also creates and registers the factory on first use; then any
		// registered instance, subclasses included.
		IFactory factory = Outlet.get().lookupFactory(factoryClass.getName());
		if (factoryClass.isInstance(factory)) {
			return (F) factory;
		}
		// lookupFactories(null) returns all factories in registration order; the first instance of
		// the class wins.
		for (IFactory candidate : Outlet.get().lookupFactories(null)) {
			if (factoryClass.isInstance(candidate)) {
				return (F) candidate;
			}
		}
		return null;
	}

	/**
	 * @return the factory of the id, or the default if there is none
	 */
	public static IFactory lookupFactory(String factoryId, IFactory defaultFactory) {
		IFactory factory = Outlet.get().lookupFactory(factoryId);
		return factory == null ? defaultFactory : factory;
	}

	/**
	 * @return the factory of the id; failing that a registered one whose id matches ignoring case
	 *         or ends with "." and the id (a class name given without package); else the default
	 */
	public static IFactory lookupFactoryFuzzy(String factoryId, IFactory defaultFactory) {
		// Null or empty ids return the default without a lookup.
		if (factoryId == null || factoryId.isEmpty()) {
			return defaultFactory;
		}
		IFactory factory = Outlet.get().lookupFactory(factoryId);
		if (factory != null) {
			return factory;
		}
		// A short name matches by suffix: "HtmlFactory" finds id "a.b.HtmlFactory" via
		// ".htmlfactory"; with several matches the first registered wins.
		String suffix = "." + factoryId.toLowerCase(); //$NON-NLS-1$
		for (IFactory candidate : Outlet.get().lookupFactories(null)) {
			// Factories without an id compare as empty and never match.
			String id = candidate.getId() == null ? "" : candidate.getId().toLowerCase(); //$NON-NLS-1$
			if (id.equals(factoryId.toLowerCase()) || id.endsWith(suffix)) {
				return candidate;
			}
		}
		return defaultFactory;
	}

	/**
	 * @return the factory of the id
	 * @throws ObjectCreationException
	 *             if there is no such factory
	 */
	public static IFactory toFactory(String factoryId) throws ObjectCreationException {
		// Like lookupFactory but throws instead of returning null.
		IFactory factory = Outlet.get().lookupFactory(factoryId);
		if (factory == null) {
			throw new ObjectCreationException("no factory '" + factoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return factory;
	}

	/**
	 * @return the first factory creating the type, or null
	 */
	public static IFactory lookupFactoryFor(Class resultType) {
		return lookupFactoryFor(resultType, null);
	}

	/**
	 * @return the first factory creating the type with all the tags, or null
	 */
	public static IFactory lookupFactoryFor(Class resultType, Collection tags) {
		return Outlet.get().lookupFactoryFor(resultType, tags);
	}

	private FactoryTools() {
	}
}
