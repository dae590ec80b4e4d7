package de.obvara.tools.component;

/**
 * Decides when a resource expires; {@link #touch()} marks a use. Each resource gets its own
 * {@link #copy()}.
 */
public abstract class ExpirationPredicate {

	/**
	 * @return a fresh predicate of the same kind and settings
	 */
	public abstract ExpirationPredicate copy();

	public abstract boolean isExpired();

	/**
	 * Marks a use now; whether this delays expiry depends on the subclass.
	 */
	public abstract void touch();

}
