package de.obvara.tools.transaction;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A transaction manager that lets only one thread at a time run transactions: an outermost
 * begin waits until no other thread is in a transaction. Installed for a piece of work and
 * restored afterwards.
 */
public class ThreadExclusiveTransactionManager extends TransactionManager {

	/**
	 * Makes a new instance the manager in use; {@link #restore()} puts back the previous one.
	 */
	public static ThreadExclusiveTransactionManager install() {
		// The previous manager is kept so restore can put it back.
		ThreadExclusiveTransactionManager manager = new ThreadExclusiveTransactionManager(TransactionManager.get());
		TransactionManager.set(manager);
		return manager;
	}

	private final ReentrantLock lock = new ReentrantLock();

	private final ITransactionManager previous;

	protected ThreadExclusiveTransactionManager(ITransactionManager previous) {
		super();
		this.previous = previous;
	}

	@Override
	public void begin() {
		// Held for the whole transaction. Reentrant, so nested begins add holds and each commit or
		// rollback releases one. Released here only if begin fails, so no hold leaks.
		lock.lock();
		try {
			super.begin();
		} catch (RuntimeException e) {
			lock.unlock();
			throw e;
		}
	}

	@Override
	public void commit() {
		try {
			super.commit();
		} finally {
			unlock();
		}
	}

	public ITransactionManager getPrevious() {
		return previous;
	}

	/**
	 * Puts back the manager that was in use before {@link #install()}.
	 */
	public void restore() {
		synchronized (TransactionManager.class) {
			// Only undone while still installed, so a manager installed on top stays in use.
			if (TransactionManager.get() == this) {
				TransactionManager.set(previous);
			}
		}
	}

	@Override
	public void rollback() {
		try {
			super.rollback();
		} finally {
			unlock();
		}
	}

	/**
	 * Guards against releasing a lock this thread does not hold, e.g. on commit without a begin.
	 */
	private void unlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
