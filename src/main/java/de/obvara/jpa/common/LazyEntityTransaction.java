/*
 * Defers fetching a transaction from a LazyEntityManager's delegate until begin, and ties the
 * transaction to the manager's reference count: begin acquires one reference, and commit or
 * rollback releases it. Until begin has run once, the query and end methods return false or do
 * nothing.
 */
package de.obvara.jpa.common;

import javax.persistence.EntityTransaction;

/**
 * An {@link EntityTransaction} that is delegated to the transaction of a {@link
 * LazyEntityManager}.
 */
public class LazyEntityTransaction implements EntityTransaction {

	final private LazyEntityManager lazyEntityManager;
	private EntityTransaction entityTransaction;

	public LazyEntityTransaction(LazyEntityManager lazyEntityManager) {
		super();
		this.lazyEntityManager = lazyEntityManager;
	}

	@Override
	public void begin() {
		// Acquired before the delegate is fetched, so the count is positive while the delegate is
		// created and stays so until the transaction ends.
		lazyEntityManager.acquire();
		getEntityTransaction().begin();
	}

	@Override
	public void commit() {
		if (entityTransaction == null) {
			return;
		}
		try {
			getEntityTransaction().commit();
		} finally {
			// Released in finally so a failed commit still gives the reference back.
			lazyEntityManager.release(null);
		}
	}

	protected EntityTransaction getEntityTransaction() {
		if (entityTransaction == null) {
			entityTransaction = lazyEntityManager.getEntityManager().getTransaction();
		}
		return entityTransaction;
	}

	public LazyEntityManager getLazyEntityManager() {
		return lazyEntityManager;
	}

	@Override
	public boolean getRollbackOnly() {

		if (entityTransaction == null) {
			return false;
		}
		return getEntityTransaction().getRollbackOnly();
	}

	@Override
	public boolean isActive() {
		if (entityTransaction == null) {
			return false;
		}
		return getEntityTransaction().isActive();
	}

	@Override
	public void rollback() {
		if (entityTransaction == null) {
			return;
		}
		getEntityTransaction().rollback();
		lazyEntityManager.release(null);
	}

	@Override
	public void setRollbackOnly() {
		if (entityTransaction == null) {
			return;
		}
		getEntityTransaction().setRollbackOnly();
	}
}
