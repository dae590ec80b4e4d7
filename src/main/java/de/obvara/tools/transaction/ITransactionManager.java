package de.obvara.tools.transaction;

/**
 * Runs transactions on the current thread; transactions nest. The resources joining a
 * transaction are committed or rolled back with it (failures there end as
 * {@link IllegalStateException}).
 */
public interface ITransactionManager {

	/**
	 * Nests on the calling thread; each begin must be matched by one commit or rollback on that
	 * thread.
	 */
	public void begin();

	public void commit();

	/**
	 * The resource of type in the current transaction; with create it is made and begun when
	 * missing (null otherwise).
	 */
	public <R> R getResource(CommonResourceType<R> type, boolean create);

	/**
	 * True while the current thread runs a transaction.
	 */
	public boolean isActive();

	/**
	 * Ends the innermost transaction of the calling thread.
	 */
	public void rollback();
}
