package de.obvara.jpa.common;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ThreadLocalValueHolder;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * A persistence unit (realm).
 * 
 */
public class PersistenceUnit implements IDisposable {

	/**
	 * One default shared by the whole VM; it is the fallback when a thread has no unit of its own.
	 */
	private static PersistenceUnit DefaultPersistenceUnit;

	/**
	 * Per-thread current unit, which takes precedence over the default unit in
	 * getPersistenceUnit().
	 */
	private static IValueHolder<PersistenceUnit> PersistenceUnit = new ThreadLocalValueHolder<PersistenceUnit>();

	/**
	 * Registry keyed by unit name. Every access is synchronized except the removal in dispose().
	 */
	private static final Map<String, PersistenceUnit> persistenceUnits = new HashMap<String, PersistenceUnit>();

	/**
	 * Each name may be registered only once; a second call with the same name throws until the
	 * first unit is disposed.
	 */
	public static synchronized PersistenceUnit createPersistenceUnit(final String persistenceUnitName, final Map map) {
		PersistenceUnit persistenceUnit = persistenceUnits.get(persistenceUnitName);
		if (persistenceUnit != null) {
			throw new IllegalStateException("realm already defined");
		}
		persistenceUnit = new PersistenceUnit(persistenceUnitName, map);
		persistenceUnits.put(persistenceUnitName, persistenceUnit);
		return persistenceUnit;
	}

	/**
	 * @return The default persistence unit.
	 */
	public static PersistenceUnit getDefaultPersistenceUnit() {
		return DefaultPersistenceUnit;
	}

	public static synchronized PersistenceUnit getPersistenceUnit(final String persistenceUnitName) {
		return persistenceUnits.get(persistenceUnitName);
	}

	/**
	 * @return The current persistence unit for this thread.
	 */
	public static PersistenceUnit getPersistenceUnit() {
		final PersistenceUnit realm = PersistenceUnit.get();
		return (realm == null) ? getDefaultPersistenceUnit() : realm;
	}

	/**
	 * Set the default persistence unit for the VM.
	 * <p>
	 * The default persistence unit is used for all calls to
	 * {@link #getPersistenceUnit()} if no persistence unit was set in the
	 * context of a thread.
	 * 
	 * @param unit
	 */
	public static void setDefaultPersistenceUnit(final PersistenceUnit unit) {
		DefaultPersistenceUnit = unit;
	}

	private final String persistenceUnitName;

	private final EntityManagerFactory entityManagerFactory;

	private boolean disposed = false;

	// thread-bound entity manager
	private final IValueHolder<EntityManager> entityManager = new ThreadLocalValueHolder<EntityManager>();

	/**
	 * The underlying factory is created eagerly here, and the lazy wrapper is given the same name.
	 */
	protected PersistenceUnit(final String persistenceUnitName, final Map map) {
		super();
		this.persistenceUnitName = persistenceUnitName;
		entityManagerFactory = new LazyEntityManagerFactory(getPersistenceUnitName(),
				Persistence.createEntityManagerFactory(getPersistenceUnitName(), map));
	}

	/**
	 * Attach <code>entityManager</code> to the PersistenceUnit for use.
	 * <p>
	 * 
	 */
	public void attachEntityManager(final EntityManager entityManager) {
		this.entityManager.set(entityManager);
	}

	/**
	 * Create a new entity manager managed by this unit.
	 * <p>
	 * 
	 * @param map
	 *            The properties for the entity manager
	 * @return The new entity manager
	 */
	public EntityManager createEntityManager(final Map map) {
		final EntityManager em = getEntityManagerFactory().createEntityManager(map);
		// The new manager replaces whatever manager the calling thread had attached before.
		attachEntityManager(em);
		return em;
	}

	/**
	 * Remove the previously attached <code>entityManager</code>.
	 * <p>
	 * 
	 */
	public void detachEntityManager(final EntityManager entityManager) {
		// Only clears the slot if the given manager is the one currently attached to this thread,
		// so detaching a stale manager is a no-op.
		if (this.entityManager.get() == entityManager) {
			this.entityManager.set(null);
		}
	}

	/**
	 * Destroy any resources associated with this object.
	 * <p>
	 * Implementations of this interface should release associated ressources as
	 * early as possible.
	 */
	@Override
	public void dispose() {
		disposed = true;
		if (entityManagerFactory != null && entityManagerFactory.isOpen()) {
			entityManagerFactory.close();
		}
		// Removing the name frees it so createPersistenceUnit can register the same name again.
		persistenceUnits.remove(getPersistenceUnitName());
	}

	public EntityManager getEntityManager() {
		return entityManager.get();
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return entityManagerFactory;
	}

	/**
	 * @return Returns the persistenceUnitName.
	 */
	public String getPersistenceUnitName() {
		return persistenceUnitName;
	}

	/**
	 * @return Returns the disposed.
	 */
	public boolean isDisposed() {
		return disposed;
	}

}
