/*
 * Keeps a per-thread stack of nested transactions, each mapping resource types to one resource in
 * joining order. begin suspends the enclosing transaction's resources and pushes a new one; commit
 * and rollback pop it through end, finish its resources, then resume the enclosing ones.
 * getResource creates and begins a resource on first request, parented to the nearest enclosing
 * resource of its type.
 */
package de.obvara.tools.transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard transaction manager: each thread has its own stack of transactions. Holds the
 * manager in use ({@link #get()}).
 */
public class TransactionManager implements ITransactionManager {

	/**
	 * A running transaction with its resources.
	 */
	protected static class Transaction {

		final Transaction parent;

		final Map<CommonResourceType<?>, Object> resources = new LinkedHashMap<CommonResourceType<?>, Object>();

		Transaction(Transaction parent) {
			this.parent = parent;
		}
	}

	private static ITransactionManager active = new TransactionManager();

	public static synchronized ITransactionManager get() {
		return active;
	}

	public static synchronized void set(ITransactionManager manager) {
		// A null argument installs a fresh default manager, so get never returns null.
		active = manager == null ? new TransactionManager() : manager;
	}

	/**
	 * The deque's head is the current transaction; push, peek and poll all work on the head.
	 */
	private final ThreadLocal<Deque<Transaction>> transactions = ThreadLocal.withInitial(ArrayDeque::new);

	@SuppressWarnings("rawtypes")
	private static CommonResource asResource(Object resource) {
		return (CommonResource) resource;
	}

	@Override
	public void begin() {
		Deque<Transaction> stack = transactions.get();
		Transaction parent = stack.peek();
		if (parent != null) {
			// Only the innermost transaction's resources stay active; resumeParent reverses this
			// when the nested one ends.
			for (Object resource : parent.resources.values()) {
				asResource(resource).suspend();
			}
		}
		stack.push(new Transaction(parent));
	}

	@Override
	public void commit() {
		Transaction transaction = end();
		List<Throwable> failures = new ArrayList<Throwable>();
		for (Object resource : transaction.resources.values()) {
			try {
				asResource(resource).commit();
			} catch (ResourceException | RuntimeException e) {
				failures.add(e);
				// A resource whose commit fails is rolled back, and the loop goes on committing
				// the rest; the first failure becomes the cause thrown after resumeParent.
				try {
					asResource(resource).rollback();
				} catch (ResourceException | RuntimeException e2) {
					// already failed
				}
			}
		}
		resumeParent(transaction);
		if (!failures.isEmpty()) {
			throw new IllegalStateException("commit failed", failures.get(0)); //$NON-NLS-1$
		}
	}

	protected Transaction end() {
		Deque<Transaction> stack = transactions.get();
		Transaction transaction = stack.poll();
		if (transaction == null) {
			throw new IllegalStateException("no transaction"); //$NON-NLS-1$
		}
		if (stack.isEmpty()) {
			// Dropping the empty deque clears the thread's entry; the next get makes a fresh one
			// through withInitial.
			transactions.remove();
		}
		return transaction;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <R> R getResource(CommonResourceType<R> type, boolean create) {
		Transaction transaction = transactions.get().peek();
		if (transaction == null) {
			if (create) {
				throw new IllegalStateException("no transaction for " + type); //$NON-NLS-1$
			}
			return null;
		}
		Object resource = transaction.resources.get(type);
		if (resource == null && create) {
			R parentResource = null;
			// Walks outward to the nearest enclosing resource of the type: with transactions A, B,
			// C and the type only in A, a resource made in C gets A's as parent.
			for (Transaction outer = transaction.parent; outer != null && parentResource == null; outer = outer.parent) {
				parentResource = (R) outer.resources.get(type);
			}
			resource = type.createResource(parentResource);
			try {
				asResource(resource).begin();
			} catch (ResourceException e) {
				// On a failed begin the resource is not stored, so the next call creates another.
				throw new IllegalStateException(e);
			}
			transaction.resources.put(type, resource);
		}
		return (R) resource;
	}

	@Override
	public boolean isActive() {
		return !transactions.get().isEmpty();
	}

	protected void resumeParent(Transaction transaction) {
		if (transaction.parent != null) {
			for (Object resource : transaction.parent.resources.values()) {
				asResource(resource).resume();
			}
		}
	}

	@Override
	public void rollback() {
		Transaction transaction = end();
		Throwable failure = null;
		for (Object resource : transaction.resources.values()) {
			try {
				asResource(resource).rollback();
			} catch (ResourceException | RuntimeException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		resumeParent(transaction);
		if (failure != null) {
			throw new IllegalStateException("rollback failed", failure); //$NON-NLS-1$
		}
	}
}
