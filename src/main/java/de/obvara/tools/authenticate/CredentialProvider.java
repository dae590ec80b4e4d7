package de.obvara.tools.authenticate;

import java.util.HashMap;
import java.util.Map;

/**
 * The credential provider of the program, see {@link #get()}. The default one is an in-memory
 * store: it answers what was stored for a scope and nothing else; a UI may install a
 * prompting provider with {@link #set(ICredentialProvider)}.
 */
public class CredentialProvider implements ICredentialStore {

	/**
	 * Volatile so that a provider installed by set is seen by every thread calling get.
	 */
	private static volatile ICredentialProvider instance = new CredentialProvider();

	private final Map<ICredentialScope, ICredential> credentials = new HashMap<>();

	public static ICredentialProvider get() {
		return instance;
	}

	public static void set(ICredentialProvider provider) {
		// Null installs a fresh, empty default store. Credentials stored in the previous one are
		// not carried over.
		instance = provider == null ? new CredentialProvider() : provider;
	}

	@Override
	public boolean acceptCredentialScope(ICredentialScope scope) {
		return scope != null;
	}

	@Override
	public synchronized void clear() {
		credentials.clear();
	}

	@Override
	public synchronized ICredential getCredential(ICredentialScope scope) {
		if (scope == null) {
			return null;
		}
		return credentials.get(scope);
	}

	@Override
	public synchronized void removeCredential(ICredentialScope scope) {
		credentials.remove(scope);
	}

	@Override
	public synchronized void setCredential(ICredentialScope scope, ICredential credential) {
		// Storing null removes the scope, so getCredential then answers null.
		if (credential == null) {
			credentials.remove(scope);
		} else {
			credentials.put(scope, credential);
		}
	}
}
