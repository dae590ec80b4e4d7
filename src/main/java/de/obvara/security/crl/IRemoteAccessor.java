package de.obvara.security.crl;

import java.io.IOException;

/**
 * Downloads a resource described by an {@link IRemoteAccessInfo}.
 */
public interface IRemoteAccessor {

	/**
	 * The bytes downloaded, null if there are none.
	 */
	public byte[] download(IRemoteAccessInfo accessInfo) throws IOException;
}
