package de.obvara.tools.session;

/**
 * A session identified by its id.
 */
public interface ISession {

	public String getId();

}
