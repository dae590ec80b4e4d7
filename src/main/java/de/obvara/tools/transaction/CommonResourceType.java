package de.obvara.tools.transaction;

/**
 * A kind of transactional resource; one resource of each type takes part in a transaction,
 * created when first asked for.
 *
 * @param <R>
 *            the resource class
 */
public abstract class CommonResourceType<R> {

	/**
	 * Instances key the resources of a transaction, compared by equals and hashCode.
	 */
	protected CommonResourceType() {
		super();
	}

	/**
	 * A new resource; parent is the resource of the same type in the enclosing transaction (null
	 * in an outermost transaction).
	 */
	public abstract R createResource(R parent);

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
