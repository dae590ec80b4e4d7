/*
 * A transaction resource that queues entities to persist or remove and writes them through their
 * JPA entity managers only when the root session commits. Nested sessions hand their queues to the
 * parent on commit, so nothing reaches the database before the outermost commit. Each entity
 * manager used is recorded and acquired once, and every commit or rollback releases them and
 * empties both queues.
 */
package de.obvara.jpa.common;

import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.transaction.CommonResource;
import de.obvara.tools.transaction.ResourceException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

public class JPASession extends
		CommonResource<JPASession, JPASessionType> {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * All objects that should be persisted on commit.
	 */
	private final List<IPersistentObject> persists = new ArrayList<IPersistentObject>();

	/**
	 * All objects that should be deleted on commit.
	 */
	private final List<IPersistentObject> removes = new ArrayList<IPersistentObject>();

	/**
	 * Holds the distinct entity managers this session has touched; each entry holds one acquired
	 * reference that emRelease gives back.
	 */
	private final List<EntityManager> entityManagers = new ArrayList<EntityManager>();

	protected JPASession(JPASessionType type, JPASession parent) {
		super(type, parent);
	}

	@Override
	public void begin() throws ResourceException {
		Log.log(Level.DEBUG, "JPASession " + getId() + " begin");
		super.begin();
	}

	@Override
	public void commit() throws ResourceException {
		super.commit();
		if (getParent() == null) {
			Log.log(Level.DEBUG, "JPASession " + getId() + " commit root");
			// Opens a transaction on the entity manager of each queued entity that has no active
			// one.
			emTxBegin();

			// persist data with no undeclared associations
			for (Iterator it = persists.iterator(); it.hasNext();) {
				IPersistentObject entity = (IPersistentObject) it.next();
				// In the first pass, new objects without undeclared associations are persisted and
				// dequeued.
				if (!entity.hasUndeclaredAssociations()
						&& !entity.isPersistent()) {
					// new instance
					entity.getEntityManager().persist(entity);
					it.remove();
				}
			}
			// merge data with no undeclared associations
			if (persists.size() > 0) {
				// new persisted instances to db
				emFlush();
				// The flush sends the first-pass inserts to the database; the remaining objects
				// without undeclared associations are already persistent, so they are merged and
				// dequeued.
				for (Iterator it = persists.iterator(); it.hasNext();) {
					IPersistentObject entity = (IPersistentObject) it.next();
					if (!entity.hasUndeclaredAssociations()) {
						entity.getEntityManager().merge(entity);
						it.remove();
					}
				}
			}
			// remove entities
			for (IPersistentObject entity : removes) {
				// remove needs a managed instance, so a detached entity is merged first and the
				// managed copy that merge returns is removed.
				if (!entity.getEntityManager().contains(entity)) {
					entity = entity.getEntityManager().merge(entity);
				}
				entity.getEntityManager().remove(entity);
			}

			// persist and flush remaining
			if (persists.size() > 0) {
				// new persisted instances to db
				emFlush();
				// Only objects with undeclared associations remain; the flush above lets owners
				// receive their generated ids, which checkUndeclaredAssociations, as in
				// AttachedPersistentObject, copies before the persist.
				for (IPersistentObject entity : persists) {
					// rebuild all exotic associations
					entity.checkUndeclaredAssociations();
					entity.getEntityManager().persist(entity);
				}
			}

			// Commits the transaction of every entity manager recorded in this session.
			emTxCommit();
		} else {
			// A child session writes nothing itself; its queued persists and removes are queued
			// again on the parent, which acquires its own entity manager references.
			Log.log(Level.DEBUG,
					"JPASession " + getId() + " commit child");
			// promote persist and delete to parent resource
			for (IPersistentObject entity : persists) {
				((JPASession) getParent()).persist(entity);
			}
			for (IPersistentObject entity : removes) {
				((JPASession) getParent()).remove(entity);
			}
		}
		// Both queues are emptied and the entity managers released on either branch, so nothing
		// carries over into a later commit.
		persists.clear();
		removes.clear();
		emRelease();
	}

	protected void emFlush() {
		Log.log(Level.DEBUG, "JPASession " + getId() + " em flush");
		for (EntityManager em : entityManagers) {
			em.flush();
		}
	}

	protected void emRelease() {
		Log.log(Level.DEBUG, "JPASession " + getId() + " em release");
		for (Iterator it = entityManagers.iterator(); it.hasNext();) {
			EntityManager em = (EntityManager) it.next();
			it.remove();
			((IReferenceCounter) em).release(null);
		}
	}

	protected void emTxBegin() {
		Log.log(Level.DEBUG,
				"JPASession " + getId() + " em begin transaction");
		for (IPersistentObject entity : persists) {
			if (!entity.getEntityManager().getTransaction().isActive()) {
				entity.getEntityManager().getTransaction().begin();
			}
		}
		for (IPersistentObject entity : removes) {
			if (!entity.getEntityManager().getTransaction().isActive()) {
				entity.getEntityManager().getTransaction().begin();
			}
		}
	}

	protected void emTxCommit() {
		Log.log(Level.DEBUG,
				"JPASession " + getId() + " em commit transaction");
		for (EntityManager em : entityManagers) {
			em.getTransaction().commit();
		}
	}

	protected void emTxRollback() {
		Log.log(Level.DEBUG,
				"JPASession " + getId() + " em rollback transaction");
		for (EntityManager em : entityManagers) {
			// Managers without an active transaction are skipped, because JPA throws when an
			// inactive transaction is rolled back.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}

	public void persist(IPersistentObject entity) {
		Log.log(Level.DEBUG, "JPASession " + getId() + " persist "
				+ StringTools.safeString(entity));
		// Each entity manager is recorded and acquired only once per session, however many queued
		// entities share it.
		if (!entityManagers.contains(entity.getEntityManager())) {
			Log.log(Level.DEBUG,
					"JPASession " + getId() + " persist add em");
			entityManagers.add(entity.getEntityManager());
			((IReferenceCounter) entity.getEntityManager()).acquire();
		}
		persists.add(entity);
	}

	public void remove(IPersistentObject entity) {
		Log.log(Level.DEBUG, "JPASession " + getId() + " persist "
				+ StringTools.safeString(entity));
		if (!entityManagers.contains(entity.getEntityManager())) {
			Log.log(Level.DEBUG,
					"JPASession " + getId() + " persist add em");
			entityManagers.add(entity.getEntityManager());
			((IReferenceCounter) entity.getEntityManager()).acquire();
		}
		removes.add(entity);
	}

	@Override
	public void resume() {
		Log.log(Level.DEBUG, "JPASession " + getId() + " resume");
		super.resume();
	}

	@Override
	public void rollback() throws ResourceException {
		super.rollback();
		// Only the root session rolls back database transactions; a child session just drops its
		// queues.
		if (getParent() == null) {
			Log.log(Level.DEBUG,
					"JPASession " + getId() + " rollback root");
			emTxRollback();
		} else {
			Log.log(Level.DEBUG,
					"JPASession " + getId() + " rollback");
		}
		persists.clear();
		removes.clear();
		emRelease();
	}

	@Override
	public void suspend() {
		Log.log(Level.DEBUG, "JPASession " + getId() + " suspend");
		super.suspend();
	}
}
