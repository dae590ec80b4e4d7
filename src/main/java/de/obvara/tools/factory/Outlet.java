/*
 * Keeps factories in an insertion-ordered map keyed by id, guarded by the instance lock, and
 * announces each change as a "factories" attribute-changed event through its dispatcher. Lookup by
 * id falls back to loading a class named by the id and instantiating it, then checks the map again
 * before inserting. Queries by type or tags scan a snapshot array, so they see factories in
 * first-registration order and need no lock while iterating. Events are fired after the lock is
 * released.
 */
package de.obvara.tools.factory;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

/**
 * The standard {@link IOutlet}. A factory id that is not registered but names a public factory
 * class with a no-argument constructor is created and registered on first lookup (ids are class
 * names by default).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Outlet implements IOutlet {

	private static IOutlet ACTIVE = new Outlet();

	public static IOutlet get() {
		return ACTIVE;
	}

	// Replacing the active outlet does not carry over the factories or listeners of the previous
	// one.
	public static void set(IOutlet outlet) {
		ACTIVE = outlet;
	}

	// LinkedHashMap keeps first-insertion order, which decides the factory lookupFactoryFor
	// returns when several match.
	private final Map<String, IFactory> factories = new LinkedHashMap<>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	public Outlet() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * @return a new factory of the class named by the id, or null
	 */
	protected IFactory createFactoryFromClassName(String id) {
		// An id without a dot is rejected before any class load, so classes in the default package
		// are never created here.
		if (id.isEmpty() || id.indexOf('.') < 0) {
			return null;
		}
		Class<?> clazz;
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// The thread's context class loader is preferred; the loader of Outlet is the fallback
			// when the thread has none. Passing true runs the class's static initializers.
			clazz = Class.forName(id, true, cl == null ? Outlet.class.getClassLoader() : cl);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
		// Only concrete public IFactory classes qualify; getConstructor further requires a public
		// no-argument constructor.
		if (!IFactory.class.isAssignableFrom(clazz) || Modifier.isAbstract(clazz.getModifiers())
				|| !Modifier.isPublic(clazz.getModifiers())) {
			return null;
		}
		try {
			return (IFactory) clazz.getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * @return all registered factories
	 */
	public synchronized IFactory[] getFactories() {
		return factories.values().toArray(new IFactory[factories.size()]);
	}

	protected boolean hasTags(IFactory factory, Collection tags) {
		if (tags == null || tags.isEmpty()) {
			return true;
		}
		// Only a CommonFactory can carry tags, so any other factory fails a non-empty tag query.
		if (!(factory instanceof CommonFactory)) {
			return false;
		}
		return ((CommonFactory) factory).hasTags(tags);
	}

	protected boolean isResultType(IFactory factory, Class resultType) {
		if (resultType == null) {
			return true;
		}
		Class type = factory.getResultType();
		// Asked for Number, a factory of Integer matches and one of Object does not; a factory of
		// unknown type matches only when no type is asked for.
		return type != null && resultType.isAssignableFrom(type);
	}

	@Override
	public IFactory[] lookupFactories(Class resultType) {
		List<IFactory> result = new ArrayList<>();
		for (IFactory factory : getFactories()) {
			if (isResultType(factory, resultType)) {
				result.add(factory);
			}
		}
		return result.toArray(new IFactory[result.size()]);
	}

	@Override
	public IFactory lookupFactory(String id) {
		if (id == null) {
			return null;
		}
		synchronized (this) {
			IFactory factory = factories.get(id);
			if (factory != null) {
				return factory;
			}
		}
		// Class loading runs outside the lock, so other lookups are not blocked meanwhile.
		IFactory created = createFactoryFromClassName(id);
		if (created == null) {
			return null;
		}
		synchronized (this) {
			// Another thread may have stored this id in the meantime; its factory is returned and
			// the one just created is dropped, so callers share one instance.
			IFactory existing = factories.get(id);
			if (existing != null) {
				return existing;
			}
			factories.put(id, created);
		}
		// The null old value marks an addition.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "factories", null, created)); //$NON-NLS-1$
		return created;
	}

	@Override
	public IFactory lookupFactoryFor(Class resultType, Collection tags) {
		for (IFactory factory : getFactories()) {
			if (isResultType(factory, resultType) && hasTags(factory, tags)) {
				return factory;
			}
		}
		return null;
	}

	@Override
	public void registerFactory(IFactory factory) {
		String id = factory.getId();
		if (id == null) {
			throw new IllegalArgumentException("factory without id: " + factory); //$NON-NLS-1$
		}
		IFactory old;
		synchronized (this) {
			// Replacing a factory under the same id keeps its map position; the replaced one
			// becomes the event's old value.
			old = factories.put(id, factory);
		}
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "factories", old, factory)); //$NON-NLS-1$
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void unregisterFactory(IFactory factory) {
		boolean removed;
		synchronized (this) {
			// The two-argument remove only removes if this factory is still the one under its id;
			// otherwise nothing changes and no event is fired.
			removed = factories.remove(factory.getId(), factory);
		}
		if (removed) {
			dispatcher.triggerEvent(new AttributeChangedEvent(this, "factories", factory, null)); //$NON-NLS-1$
		}
	}
}
