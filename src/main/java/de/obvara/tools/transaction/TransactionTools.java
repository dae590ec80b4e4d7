package de.obvara.tools.transaction;

/**
 * Static helpers for transactions.
 */
public class TransactionTools {

	/**
	 * The resource of type in the current transaction of the manager in use.
	 */
	public static <R> R getResource(CommonResourceType<R> type, boolean create) {
		// Looks up the manager on each call, so set and install take effect at once.
		return TransactionManager.get().getResource(type, create);
	}

	private TransactionTools() {
	}
}
