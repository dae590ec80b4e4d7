package de.obvara.security.app.timestamp;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;

/**
 * A security application creating timestamps (e.g. through a TSA).
 */
public interface ITimestampCreator extends ISecurityApplication {

	/**
	 * Creates one response per request. Failures are thrown as SecurityApplicationException.
	 */
	public ITimestampResponse createTimestamp(ITimestampRequest request)
			throws SecurityApplicationException;

}
