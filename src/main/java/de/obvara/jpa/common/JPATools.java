package de.obvara.jpa.common;

import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.ITrace;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.transaction.ITransactionManager;
import de.obvara.tools.transaction.TransactionManager;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;

import javax.persistence.EntityManager;

/**
 * JPA utility functions.
 */
public class JPATools {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Close the entity manager associated to the persistence unit.
	 * 
	 * @param unit
	 */
	public static void closeEntityManager(PersistenceUnit unit) {
		// Each call gives up one reference taken by createEntityManager; for a LazyEntityManager
		// close only decrements the count and the real manager is closed when it reaches zero.
		EntityManager entityManager = unit.getEntityManager();
		if (entityManager == null) {
			throw new NullPointerException("entityManager");
		}
		entityManager.close();
	}

	/**
	 * Acquire the open entity manager of this persistence unit or create a new
	 * one.
	 * 
	 * @param unit
	 * @return The entity manager
	 */
	@SuppressWarnings("unchecked")
	public static EntityManager createEntityManager(PersistenceUnit unit) {
		EntityManager entityManager = unit.getEntityManager();
		// A missing or closed manager is replaced by a new one, which starts with its own
		// reference; an open one is shared and its count is raised so the matching close leaves it
		// open for the outer caller.
		if (entityManager == null || !entityManager.isOpen()) {
			// The returned manager is not stored here; callers read it back through the unit, so
			// the unit is expected to remember what it creates.
			entityManager = unit.createEntityManager(new HashMap());
		} else {
			((IReferenceCounter) entityManager).acquire();
		}
		return entityManager;
	}

	/**
	 * Returns the simple class name used as entity alias, e.g. "a.b.Customer" gives "Customer"; a
	 * class in the default package has no dot and is returned unchanged.
	 */
	public static String getEntityAlias(Class clazz) {
		String name = clazz.getName();
		int lastIndex = name.lastIndexOf('.');
		if (lastIndex >= 0) {
			return name.substring(lastIndex + 1);
		}
		return name;
	}

	protected synchronized static IMonitor getMonitor() {
		return MonitorTools.getMonitor(JPATools.class.getName());
	}

	/**
	 * Unique numbering that survives opening and closing of entity managers.
	 * 
	 * <p>
	 * This is implemented using the db sequence t_unique_seq, which has to be
	 * created first. Note that there is no caching, every call queries the
	 * database.
	 * </p>
	 * 
	 * @return a unique numbering
	 */
	public static int getUniqueId() {
		// Every call runs a native query against the sequence, so the sequence must exist in the
		// database; the value is truncated to int.
		return ((Number) JPARealm.getRealm().getEntityManager()
				.createNativeQuery("select nextval('t_unique_seq');").getSingleResult()).intValue();
	}

	/**
	 * Run action in an new entity manager.
	 * 
	 * 
	 * @param realm
	 * @param functor
	 * @return The result
	 */
	public static Object performAction(JPARealm realm, IFunctor functor) {
		// Errors from the action are logged and turned into a null result, so null is also what a
		// caller sees on failure.
		try {
			return performActionEx(realm, functor);
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Run action in an new entity manager.
	 * 
	 * 
	 * @param realm
	 * @param functor
	 * @return The result
	 * @throws FunctorException
	 * 
	 */
	public static Object performActionEx(JPARealm realm, IFunctor functor) throws FunctorException {
		// Runs the action with an empty argument list and no receiver.
		return performActionEx(realm, functor, new FunctorCall(null, Args.create()));
	}

	/**
	 * Run action in an new entity manager.
	 * 
	 * @param realm
	 * @param functor
	 * @param call
	 *          The functor calling context
	 * 
	 * @return The result
	 * @throws FunctorException
	 */
	public static Object performActionEx(JPARealm realm, IFunctor functor, IFunctorCall call) throws FunctorException {
		// The manager is created before the realm is attached, and in finally the realm is
		// detached before the manager is closed, undoing the steps in reverse order.
		PersistenceUnit persistenceUnit = realm.getPersistenceUnit();
		createEntityManager(persistenceUnit);
		try {
			JPARealm.attachRealm(realm);
			return functor.perform(call);
		} finally {
			JPARealm.detachRealm(realm);
			closeEntityManager(persistenceUnit);
		}
	}

	/**
	 * Run action in transaction in an new entity manager.
	 * 
	 * Rollback happens automatically when the action fails.
	 * 
	 * 
	 * @param realm
	 * @param functor
	 * @return The result
	 */
	public static Object performTransaction(JPARealm realm, IFunctor functor) {
		// Failures are logged and rethrown unchecked; an execution failure with a cause tunnels
		// that cause so callers see the action's own exception.
		try {
			return performTransactionEx(realm, functor);
		} catch (FunctorExecutionException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			if (e.getCause() != null) {
				throw new TunnelingException(e.getCause());
			}
			throw new TunnelingException(e);
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			throw new TunnelingException(e);
		}
	}

	/**
	 * Run action in transaction in an new entity manager.
	 * 
	 * 
	 * @param realm
	 * @param functor
	 * @return The result
	 * @throws FunctorException
	 * 
	 */
	public static Object performTransactionEx(JPARealm realm, IFunctor functor) throws FunctorException {
		// Runs the action with an empty argument list and no receiver.
		return performTransactionEx(realm, functor, new FunctorCall(null, Args.create()));
	}

	/**
	 * Run action in transaction in an new entity manager.
	 * 
	 * @param realm
	 * @param functor
	 * @param call
	 *          The functor calling context
	 * 
	 * @return The result
	 * @throws FunctorException
	 */
	public static Object performTransactionEx(JPARealm realm, IFunctor functor, IFunctorCall call)
			throws FunctorException {
		// Unlike performActionEx, the realm is attached before the try, so a failure inside
		// createEntityManager or attachRealm skips the detach and close in the finally block.
		PersistenceUnit persistenceUnit = realm.getPersistenceUnit();
		createEntityManager(persistenceUnit);
		JPARealm.attachRealm(realm);
		ITransactionManager transactionManager = TransactionManager.get();
		try {
			Log.log(Level.TRACE, "Begin transaction..."); //$NON-NLS-1$
			ITrace trace = getMonitor().attach();
			transactionManager.begin();
			trace.sample(Level.TRACE, "started"); //$NON-NLS-1$
			try {
				Object result;
				try {
					result = functor.perform(call);
				} catch (Exception e) {
					Log.log(Level.TRACE, "Rollback transaction..."); //$NON-NLS-1$
					transactionManager.rollback();
					throw e;
				}
				trace.sample(Level.TRACE, "performed"); //$NON-NLS-1$
				Log.log(Level.TRACE, "Commit transaction..."); //$NON-NLS-1$
				// a failing commit ends the transaction itself, rolling back its resources
				transactionManager.commit();
				trace.sample(Level.TRACE, "committed"); //$NON-NLS-1$
				return result;
			} finally {
				getMonitor().detach();
			}
		} finally {
			JPARealm.detachRealm(realm);
			closeEntityManager(persistenceUnit);
		}
	}
}
