/*
 * Wraps a real EntityManagerFactory, either built from a persistence unit name or handed in, so
 * that the plain createEntityManager calls return LazyEntityManager instances with flush mode
 * COMMIT. Metadata, cache and property calls are forwarded to the wrapped factory, while the
 * SynchronizationType variants bypass the lazy wrapper and return a real manager.
 * LazyEntityManager calls back into close(LazyEntityManager) when its reference count reaches
 * zero.
 */
package de.obvara.jpa.common;

import java.util.Map;

import javax.persistence.Cache;
import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.Persistence;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.Query;
import javax.persistence.SynchronizationType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.metamodel.Metamodel;

/**
 * A {@link EntityManagerFactory} that returns a {@link LazyEntityManager} instance.
 */
public class LazyEntityManagerFactory implements EntityManagerFactory {

	final private EntityManagerFactory entityManagerFactory;
	final private String name;;

	protected LazyEntityManagerFactory(String name) {
		// The name is passed to Persistence.createEntityManagerFactory, so it must match a
		// persistence unit known to the JPA provider.
		this(name, Persistence.createEntityManagerFactory(name));

	}

	protected LazyEntityManagerFactory(String name,
			EntityManagerFactory entityManagerFactory) {
		super();
		this.name = name;
		this.entityManagerFactory = entityManagerFactory;
	}

	/**
	 * Closes the wrapped factory itself; lazy managers that later create their delegate need it to
	 * stay open.
	 */
	@Override
	public void close() {
		entityManagerFactory.close();
	}

	/**
	 * Called when a lazy manager's count reaches zero; with no realm set it does nothing,
	 * otherwise the realm is asked to detach the manager.
	 */
	protected void close(LazyEntityManager entityManager) {
		if (JPARealm.getRealm() == null) {
			return;
		}
		JPARealm.getRealm().detachEntityManager(entityManager);
	}

	/**
	 * The new manager starts with one reference and no delegate, so setting the flush mode here
	 * only stores it for later.
	 */
	@Override
	public EntityManager createEntityManager() {
		LazyEntityManager entityManager = new LazyEntityManager(this);
		entityManager.setFlushMode(FlushModeType.COMMIT);
		return entityManager;
	}

	/**
	 * Same as the no-argument form apart from handing the map to the lazy manager.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public EntityManager createEntityManager(Map map) {
		LazyEntityManager entityManager = new LazyEntityManager(this, map);
		entityManager.setFlushMode(FlushModeType.COMMIT);
		return entityManager;
	}

	@Override
	public Cache getCache() {
		return entityManagerFactory.getCache();
	}

	@Override
	public CriteriaBuilder getCriteriaBuilder() {
		return entityManagerFactory.getCriteriaBuilder();
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return entityManagerFactory;
	}

	@Override
	public Metamodel getMetamodel() {
		return entityManagerFactory.getMetamodel();
	}

	public String getName() {
		return name;
	}

	@Override
	public PersistenceUnitUtil getPersistenceUnitUtil() {
		return entityManagerFactory.getPersistenceUnitUtil();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Map<String, Object> getProperties() {
		return entityManagerFactory.getProperties();
	}

	@Override
	public boolean isOpen() {
		return entityManagerFactory.isOpen();
	}

	@Override
	public <T> void addNamedEntityGraph(String graphName,
			EntityGraph<T> entityGraph) {
		entityManagerFactory.addNamedEntityGraph(graphName, entityGraph);
	}

	@Override
	public void addNamedQuery(String name, Query query) {
    entityManagerFactory.addNamedQuery(name, query);
	}

	/**
	 * Returns an ordinary manager from the wrapped factory, with no lazy creation or reference
	 * counting.
	 */
	@Override
	public EntityManager createEntityManager(SynchronizationType synchronizationType,
			@SuppressWarnings("rawtypes") Map map) {
		return entityManagerFactory.createEntityManager(synchronizationType, map);
	}

	@Override
	public EntityManager createEntityManager(SynchronizationType synchronizationType) {
		return entityManagerFactory.createEntityManager(synchronizationType);
	}

	@Override
	public <T> T unwrap(Class<T> cls) {
		return entityManagerFactory.unwrap(cls);
	}
}
