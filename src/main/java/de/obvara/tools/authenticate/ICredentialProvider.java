package de.obvara.tools.authenticate;

/**
 * Supplies credentials for scopes.
 */
public interface ICredentialProvider {

	/**
	 * True when this provider can supply credentials for the scope.
	 */
	public boolean acceptCredentialScope(ICredentialScope scope);

	/**
	 * The credential for the scope; null when none is available.
	 */
	public ICredential getCredential(ICredentialScope scope);
}
