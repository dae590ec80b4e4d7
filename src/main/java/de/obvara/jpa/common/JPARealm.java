/*
 * Keeps a registry of named realms, each wrapping one PersistenceUnit, plus a per-thread stack of
 * attached realms and a static default realm. getRealm() takes the top of the calling thread's
 * stack and falls back to the default, so attachRealm and detachRealm calls belong in nested
 * pairs. A realm delegates its entity-manager calls to its persistence unit.
 */
package de.obvara.jpa.common;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ThreadLocalValueHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.persistence.EntityManager;

/**
 * The JPARealm keeps track of the persistent units and manages the thread
 * specific selection of the matching entity manager.
 * 
 * A realm is a thin JPA wrapper around a persistence unit that selects the
 * correct entity manager for the currently used persistent object.
 * 
 * */
public class JPARealm implements IDisposable {

	static private JPARealm DefaultRealm;

	/**
	 * Each thread gets its own stack, created lazily by attachRealm, so realms attached in one
	 * thread are invisible to other threads.
	 */
	static private IValueHolder<Stack<JPARealm>> Realm = new ThreadLocalValueHolder<Stack<JPARealm>>();

	static private final Map<String, JPARealm> realms = new HashMap<String, JPARealm>();

	static public void attachRealm(JPARealm realm) {
		Stack<JPARealm> stack = Realm.get();
		if (stack == null) {
			stack = new Stack<JPARealm>();
			Realm.set(stack);
		}
		stack.push(realm);
	}

	static public synchronized JPARealm createRealm(String name, Map properties) {
		return createRealm(name, PersistenceUnit.createPersistenceUnit(name, properties));
	}

	static synchronized public JPARealm createRealm(String name,
			PersistenceUnit persistenceUnit) {
		if (getRealm(name) != null) {
			// Names must be unique, so a second createRealm with a registered name throws instead
			// of replacing the existing realm.
			throw new IllegalStateException("realm already defined");
		}
		JPARealm realm = new JPARealm(name, persistenceUnit);
		realms.put(name, realm);
		return realm;
	}

	static public void detachRealm(JPARealm realm) {
		Stack<JPARealm> stack = Realm.get();
		if (stack == null || stack.isEmpty()) {
			return;
		}
		// Only the top realm is popped; detaching a realm that is not on top, or detaching when
		// the stack is empty, does nothing.
		if (stack.peek() == realm) {
			stack.pop();
		}
	}

	static public JPARealm getDefaultRealm() {
		return DefaultRealm;
	}

	static public JPARealm getRealm() {
		Stack<JPARealm> stack = Realm.get();
		if (stack == null || stack.isEmpty()) {
			// Returns null when no realm is attached and setDefaultRealm was never called.
			return getDefaultRealm();
		}
		return stack.peek();
	}

	static public synchronized JPARealm getRealm(Class<?> persistentObject) {
		Class current = persistentObject;
		// Walks the class and its superclasses, but not its interfaces, and takes the first Realm
		// annotation whose name is registered; otherwise it falls back to the thread's realm.
		while (current != null) {
			Realm realm = (Realm) current.getAnnotation(Realm.class);
			if (realm != null) {
				JPARealm result = JPARealm.getRealm(realm.name());
				if (result != null) {
					return result;
				}
			}
			current = current.getSuperclass();
		}
		return getRealm();
	}

	static synchronized public JPARealm getRealm(String name) {
		return realms.get(name);
	}

	static public void setDefaultRealm(JPARealm realm) {
		DefaultRealm = realm;
	}

	// id of the persistence unit
	private final String name;

	// the actual jpa persistence unit, it keeps track of the entity manager
	private final PersistenceUnit persistenceUnit;

	private boolean disposed = false;

	protected JPARealm(String name, PersistenceUnit persistenceUnit) {
		super();
		this.name = name;
		this.persistenceUnit = persistenceUnit;
	}

	public void attachEntityManager(EntityManager entityManager) {
		getPersistenceUnit().attachEntityManager(entityManager);
	}

	public EntityManager createEntityManager(Map properties) {
		return getPersistenceUnit().createEntityManager(properties);
	}

	public void detachEntityManager(EntityManager entityManager) {
		getPersistenceUnit().detachEntityManager(entityManager);
	}

	public void dispose() {
		disposed = true;
		// Once the realm is removed from the registry its name is free, so createRealm can
		// register a new realm under it.
		getPersistenceUnit().dispose();
		// remove from the registry of realms
		realms.remove(getName());
	}

	public EntityManager getEntityManager() {
		return getPersistenceUnit().getEntityManager();
	}

	public String getName() {
		return name;
	}

	public PersistenceUnit getPersistenceUnit() {
		return persistenceUnit;
	}

	public boolean isDisposed() {
		return disposed;
	}

}
