package de.obvara.tools.authenticate;

/**
 * A credential provider that keeps credentials per scope.
 */
public interface ICredentialStore extends ICredentialProvider {

	public void clear();

	public void removeCredential(ICredentialScope scope);

	/**
	 * In CredentialProvider a null credential acts as removal.
	 */
	public void setCredential(ICredentialScope scope, ICredential credential);
}
