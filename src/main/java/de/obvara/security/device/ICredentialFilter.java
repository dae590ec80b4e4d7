package de.obvara.security.device;

/**
 * Selects {@link ICredential}s, e.g. when listing a device's credentials.
 */
public interface ICredentialFilter {

	/**
	 * Returns true to keep the credential in the selection.
	 */
	public boolean accept(ICredential credential);

}
