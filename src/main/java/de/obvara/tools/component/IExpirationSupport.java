package de.obvara.tools.component;

/**
 * A resource that expires (e.g. a session after a time of no use).
 */
public interface IExpirationSupport {

	/**
	 * ExpirationWatchdog.check polls this and hands expired ones to the holder.
	 */
	public boolean isExpired();

	/**
	 * Mark the resource as used now.
	 */
	public void touch();

}
