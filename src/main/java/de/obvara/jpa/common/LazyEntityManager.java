/*
 * Wraps a real JPA EntityManager that is only created on first use and shared by reference
 * counting. Each EntityManager call is forwarded to the delegate from getEntityManager, which
 * builds it from the wrapped factory's underlying EntityManagerFactory; clear, contains, flush,
 * isOpen and getFlushMode instead short-circuit once the count has dropped to zero. acquire raises
 * the count, while close and release lower it, and at zero the delegate is closed and the owning
 * LazyEntityManagerFactory is told, so each acquire must be paired with one close or release. The
 * flush mode is kept locally so it can be applied to a delegate created later.
 */
package de.obvara.jpa.common;

import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.StoredProcedureQuery;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.metamodel.Metamodel;

/**
 * A lazy management for entity manager instances.
 * <p>
 * Only initialize a entity manager instance when needed.
 */
public class LazyEntityManager implements EntityManager, IReferenceCounter {

	/**
	 * Shared by all instances; each construction takes its current value as the id and then
	 * increases it, so ids run 0, 1, 2 and so on in creation order.
	 */
	private static int Counter = 0;

	final static private ILogger Log = PACKAGE.Log;

	final private LazyEntityManagerFactory entityManagerFactory;
	final private Map properties;
	private EntityManager entityManager;
	private int referenceCount;
	final private int id = Counter++;

	/**
	 * One wrapper per manager, returned by getTransaction on every call; it fetches the delegate's
	 * transaction only when first begun.
	 */
	final private LazyEntityTransaction lazyEntityTransaction = new LazyEntityTransaction(this);

	/**
	 * Kept even before a delegate exists, so createEntityManager can apply it when the delegate is
	 * built; null leaves the delegate's own default in place.
	 */
	private FlushModeType flushMode;
	/**
	 * Used by flush to attach and detach a trace around the delegate flush.
	 */
	private IMonitor monitor;

	/**
	 * Starts with one reference, held by whoever created it; no delegate is created here.
	 */
	protected LazyEntityManager(LazyEntityManagerFactory entityManagerFactory) {
		super();
		this.entityManagerFactory = entityManagerFactory;
		properties = null;
		referenceCount = 1;
		createMonitor();
	}

	/**
	 * Also ends with a count of one: the field starts at zero and acquire raises it.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected LazyEntityManager(LazyEntityManagerFactory entityManagerFactory, Map properties) {
		super();
		this.entityManagerFactory = entityManagerFactory;
		this.properties = properties;
		createMonitor();
		acquire();
	}

	/**
	 * Adds one reference, which must be matched by one close or release, otherwise the count never
	 * reaches zero and the delegate stays open.
	 */
	@Override
	public Object acquire() {
		referenceCount++;
		Log.trace("LazyEntityManager " + getId() + " acquire"); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

	/**
	 * Does nothing once all references are released; on an active manager it creates the delegate
	 * first if none exists yet.
	 */
	@Override
	public void clear() {
		if (!isActive()) {
			return;
		}
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " clear"); //$NON-NLS-1$ //$NON-NLS-2$
		getEntityManager().clear();
	}

	/**
	 * Drops only this caller's reference, since the delegate is closed only when release brings
	 * the count to zero. For example, a manager acquired once after creation has count two, so the
	 * first close leaves it open and the second closes it.
	 */
	@Override
	public void close() {
		Log.trace("LazyEntityManager " + getId() + " close"); //$NON-NLS-1$ //$NON-NLS-2$
		release(null);
	}

	/**
	 * Reports false without creating a delegate when no reference is held.
	 */
	@Override
	public boolean contains(Object object) {
		if (!isActive()) {
			return false;
		}
		return getEntityManager().contains(object);
	}

	@Override
	public <T> EntityGraph<T> createEntityGraph(Class<T> rootType) {
		return getEntityManager().createEntityGraph(rootType);
	}

	@Override
	public EntityGraph<?> createEntityGraph(String graphName) {
		return getEntityManager().createEntityGraph(graphName);
	}

	/**
	 * Builds a fresh delegate from the real factory with an empty property map and copies the
	 * stored flush mode onto it. On a PersistenceException the error is logged and null is
	 * returned, so getEntityManager leaves its field null and tries again on the next call.
	 */
	protected EntityManager createEntityManager() {
		@SuppressWarnings("rawtypes")
		Map map = new HashMap();
		try {
			EntityManager newEntityManager = getEntityManagerFactory().getEntityManagerFactory().createEntityManager(map);
			if (flushMode != null) {
				newEntityManager.setFlushMode(flushMode);
			}
			return newEntityManager;
		} catch (PersistenceException e) {
			Log.severe("Could not create entity manager: " + e.getMessage()); //$NON-NLS-1$
		}
		return null;
	}

	protected void createMonitor() {
		monitor = MonitorTools.getMonitor(LazyEntityManager.class.getName());
	}

	@Override
	public Query createNamedQuery(String name) {
		return getEntityManager().createNamedQuery(name);
	}

	@Override
	public <T> TypedQuery<T> createNamedQuery(String name, Class<T> resultClass) {
		return getEntityManager().createNamedQuery(name, resultClass);
	}

	@Override
	public StoredProcedureQuery createNamedStoredProcedureQuery(String name) {
		return getEntityManager().createNamedStoredProcedureQuery(name);
	}

	@Override
	public Query createNativeQuery(String sqlString) {
		return getEntityManager().createNativeQuery(sqlString);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Query createNativeQuery(String sqlString, Class resultClass) {
		return getEntityManager().createNativeQuery(sqlString, resultClass);
	}

	@Override
	public Query createNativeQuery(String sqlString, String resultSetMapping) {
		return getEntityManager().createNativeQuery(sqlString, resultSetMapping);
	}

	@Override
	public Query createQuery(CriteriaDelete deleteQuery) {
		return getEntityManager().createQuery(deleteQuery);
	}

	@Override
	public <T> TypedQuery<T> createQuery(CriteriaQuery<T> criteriaQuery) {
		return getEntityManager().createQuery(criteriaQuery);
	}

	@Override
	public Query createQuery(CriteriaUpdate updateQuery) {
		return getEntityManager().createQuery(updateQuery);
	}

	/**
	 * Returns null instead of failing when the delegate could not be created.
	 */
	@Override
	public Query createQuery(String qlString) {
		return getEntityManager() == null ? null : getEntityManager().createQuery(qlString);
	}

	@Override
	public <T> TypedQuery<T> createQuery(String qlString, Class<T> resultClass) {
		return getEntityManager().createQuery(qlString, resultClass);
	}

	@Override
	public StoredProcedureQuery createStoredProcedureQuery(String procedureName) {
		return getEntityManager().createStoredProcedureQuery(procedureName);
	}

	@Override
	public StoredProcedureQuery createStoredProcedureQuery(String procedureName, Class... resultClasses) {
		return getEntityManager().createStoredProcedureQuery(procedureName, resultClasses);
	}

	@Override
	public StoredProcedureQuery createStoredProcedureQuery(String procedureName, String... resultSetMappings) {
		return getEntityManager().createStoredProcedureQuery(procedureName, resultSetMappings);
	}

	@Override
	public void detach(Object entity) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " detach " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		getEntityManager().detach(entity);
	}

	@Override
	public <T> T find(Class<T> entityClass, Object primaryKey) {
		return getEntityManager().find(entityClass, primaryKey);
	}

	@Override
	public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockMode) {
		return getEntityManager().find(entityClass, primaryKey, lockMode);
	}

	@Override
	public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockMode,
			Map<String, Object> properties) {
		return getEntityManager().find(entityClass, primaryKey, lockMode, properties);
	}

	@Override
	public <T> T find(Class<T> entityClass, Object primaryKey, Map<String, Object> properties) {
		return getEntityManager().find(entityClass, primaryKey, properties);
	}

	/**
	 * Skipped entirely when no reference is held; otherwise the delegate flush runs between
	 * monitor attach and detach, and the finally block detaches even when the flush throws.
	 */
	@Override
	public void flush() {
		if (!isActive()) {
			return;
		}
		Log.trace("LazyEntityManager " + getId() + " flush"); //$NON-NLS-1$ //$NON-NLS-2$
		monitor.attach();
		try {
			getEntityManager().flush();
		} finally {
			monitor.detach();
		}
	}

	@Override
	public CriteriaBuilder getCriteriaBuilder() {
		return getEntityManager().getCriteriaBuilder();
	}

	@Override
	public Object getDelegate() {
		return getEntityManager().getDelegate();
	}

	@Override
	public EntityGraph<?> getEntityGraph(String graphName) {
		return getEntityManager().getEntityGraph(graphName);
	}

	@Override
	public <T> List<EntityGraph<? super T>> getEntityGraphs(Class<T> entityClass) {
		return getEntityManager().getEntityGraphs(entityClass);
	}

	/**
	 * Creates the delegate on first access and caches it until release closes it at count zero and
	 * clears the field, after which the next access builds a new one.
	 */
	protected EntityManager getEntityManager() {
		if (entityManager == null) {
			entityManager = createEntityManager();
		}
		return entityManager;
	}

	@Override
	public LazyEntityManagerFactory getEntityManagerFactory() {
		return entityManagerFactory;
	}

	/**
	 * When inactive, answers from the stored value without touching the delegate; when active, the
	 * delegate is created if needed and asked.
	 */
	@Override
	public FlushModeType getFlushMode() {
		if (!isActive()) {
			return flushMode;
		}
		return getEntityManager().getFlushMode();
	}

	public int getId() {
		return id;
	}

	@Override
	public LockModeType getLockMode(Object entity) {
		return getEntityManager().getLockMode(entity);

	}

	@Override
	public Metamodel getMetamodel() {
		return getEntityManager().getMetamodel();
	}

	@Override
	public Map<String, Object> getProperties() {
		return getEntityManager().getProperties();
	}

	@Override
	public <T> T getReference(Class<T> entityClass, Object primaryKey) {
		return getEntityManager().getReference(entityClass, primaryKey);
	}

	public int getReferenceCount() {
		return referenceCount;
	}

	/**
	 * Always the same wrapper; beginning it acquires an extra reference, and its commit or
	 * rollback releases that reference.
	 */
	@Override
	public EntityTransaction getTransaction() {
		return lazyEntityTransaction;
	}

	/**
	 * True while at least one reference is held: the count is one after construction and falls to
	 * zero after the matching releases.
	 */
	protected boolean isActive() {
		return referenceCount > 0;
	}

	@Override
	public boolean isJoinedToTransaction() {
		return getEntityManager().isJoinedToTransaction();
	}

	/**
	 * Returns false once released, which JPATools.createEntityManager uses to choose between
	 * acquiring this manager and creating a new one; on an active manager this call creates the
	 * delegate if it does not exist yet.
	 */
	@Override
	public boolean isOpen() {
		if (!isActive()) {
			return false;
		}
		return getEntityManager().isOpen();
	}

	@Override
	public void joinTransaction() {
		getEntityManager().joinTransaction();
	}

	@Override
	public void lock(Object entity, LockModeType lockMode) {
		getEntityManager().lock(entity, lockMode);
	}

	@Override
	public void lock(Object entity, LockModeType lockMode, Map<String, Object> properties) {
		getEntityManager().lock(entity, lockMode, properties);
	}

	@Override
	public <T> T merge(T entity) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " merge " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		return getEntityManager().merge(entity);
	}

	@Override
	public void persist(Object entity) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " persist " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		getEntityManager().persist(entity);
	}

	@Override
	public void refresh(Object entity) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " refresh " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		getEntityManager().refresh(entity);
	}

	@Override
	public void refresh(Object entity, LockModeType lockMode) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " refresh " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		getEntityManager().refresh(entity, lockMode);
	}

	@Override
	public void refresh(Object entity, LockModeType lockMode,
			Map<String, Object> properties) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " refresh " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		getEntityManager().refresh(entity, lockMode, properties);
	}

	@Override
	public void refresh(Object entity, Map<String, Object> properties) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " refresh " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		getEntityManager().refresh(entity, properties);
	}

	public void release() {
		release(null);
	}

	/**
	 * Lowers the count by one; the closing work happens only on the step that makes it exactly
	 * zero, so any further release just makes the count negative.
	 */
	@Override
	public void release(Object monitor) {
		referenceCount--;
		Log.trace("LazyEntityManager " + getId() + " release"); //$NON-NLS-1$ //$NON-NLS-2$
		if (referenceCount == 0) {
			if (entityManager != null) {
				entityManager.close();
				// Cleared so a later access through getEntityManager builds a new delegate instead
				// of reusing the closed one.
				entityManager = null;
			}
			Log.debug("LazyEntityManager " + getId() + " released"); //$NON-NLS-1$ //$NON-NLS-2$
			// Lets the factory detach this manager from the current realm, if one is set.
			getEntityManagerFactory().close(this);
		}
	}

	@Override
	public void remove(Object entity) {
		Log.log(Level.DEBUG, "LazyEntityManager " + getId() + " remove " //$NON-NLS-1$ //$NON-NLS-2$
				+ StringTools.safeString(entity));
		getEntityManager().remove(entity);
	}

	/**
	 * The value is always stored, but reaches a delegate now only if one already exists and a
	 * reference is held; otherwise createEntityManager applies it later. The factory sets COMMIT
	 * this way right after construction, before any delegate exists.
	 */
	@Override
	public void setFlushMode(FlushModeType flushMode) {
		this.flushMode = flushMode;
		if (isActive() && (entityManager != null)) {
			entityManager.setFlushMode(flushMode);
		}
	}

	@Override
	public void setProperty(String propertyName, Object value) {
		getEntityManager().setProperty(propertyName, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LazyEntityManager ");
		sb.append(getId());
		return sb.toString();
	}

	@Override
	public <T> T unwrap(Class<T> cls) {
		return getEntityManager().unwrap(cls);
	}

}
