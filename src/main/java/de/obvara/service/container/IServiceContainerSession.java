package de.obvara.service.container;

import de.obvara.tools.session.ISession;

/**
 * A session of a container context: attributes kept across requests until it expires or is
 * disposed.
 */
public interface IServiceContainerSession extends ISession {

	public void dispose();

	public Object getAttribute(String name);

	public boolean isActive();

	public boolean isDisposed();

	/**
	 * True for a disposed session as well.
	 */
	public boolean isExpired();

	public void setActive(boolean active);

	/**
	 * Returns the previous value.
	 */
	public Object setAttribute(String name, Object value);

	/**
	 * Restart the expiry clock.
	 */
	public void touch();

}
