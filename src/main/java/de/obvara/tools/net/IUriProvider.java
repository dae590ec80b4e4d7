package de.obvara.tools.net;

import java.net.URI;

/**
 * Supplies a URI when asked (for example a callback address that is only known later).
 */
public interface IUriProvider {

	/**
	 * The URI, null when none is available.
	 */
	public URI getUri();
}
