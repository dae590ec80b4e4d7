package de.obvara.tools.authenticate;

/**
 * What a credential is asked for (a server, a proxy, a database); scopes are compared with
 * equals to find stored credentials.
 */
public interface ICredentialScope {

	/**
	 * A text telling the user what the credential is for; may be null.
	 */
	public String getPrompt();
}
