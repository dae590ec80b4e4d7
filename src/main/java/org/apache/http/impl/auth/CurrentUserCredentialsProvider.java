/*
 * Supplies credentials for HTTP authentication, answering NTLM scopes on Windows with an
 * NTCredential built from empty values instead of a stored one. A scope only gets that empty
 * credential until removeCredential marks it failed. After that it is passed, like every other
 * scope, to the provider returned by CredentialProvider.get(). Set, remove and clear are forwarded
 * to that provider only when it is also an ICredentialStore. The failed-scope set is guarded by
 * synchronizing on this instance, and clear empties it so the empty credential is offered again.
 */
package org.apache.http.impl.auth;

import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialScope;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashSet;
import java.util.Set;

/**
 * A {@link ICredentialProvider} that returns credentials for the current user
 * for NTLM authentication.
 * 
 */
public class CurrentUserCredentialsProvider implements ICredentialStore {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Scopes whose empty-credential attempt was reported as failed; lookups depend on the scope's
	 * equals and hashCode.
	 */
	private final Set<ICredentialScope> failedScopes = new HashSet<ICredentialScope>();

	public boolean acceptCredentialScope(ICredentialScope scope) {
		return CredentialProvider.get().acceptCredentialScope(scope);
	}

	/**
	 * Resets local failure tracking first, then the delegate's stored credentials, so every NTLM
	 * scope is retried with the empty credential.
	 */
	public void clear() {
		synchronized (this) {
			failedScopes.clear();
		}
		ICredentialProvider provider = CredentialProvider.get();
		if (provider instanceof ICredentialStore) {
			((ICredentialStore) provider).clear();
		}
	}

	/**
	 * For example, an HttpCredentialScope with scheme "NTLM" on Windows yields the empty
	 * NTCredential on the first call, and after one removeCredential for it the same scope goes to
	 * the delegate.
	 */
	public ICredential getCredential(ICredentialScope scope) {
		synchronized (this) {
			if (scope instanceof HttpCredentialScope) {
				// The scheme test ignores case, so "NTLM" and "ntlm" are treated alike.
				if ("ntlm"
						.equalsIgnoreCase(((HttpCredentialScope) scope)
								.getScheme())) {
					if (SystemTools.isWindows()) {
						if (!failedScopes.contains(scope)) {
							Log.log(Level.DEBUG,
									"NTLM authentication use current user credentials");
							return new NTCredential("", Secret.EMPTY, "");
						}
					}
				}
			}
		}
		// Reached for non-HTTP scopes, other schemes, non-Windows systems and failed scopes; the
		// delegate lookup runs outside the lock.
		Log.log(Level.DEBUG, "get fallback credentials");
		return CredentialProvider.get().getCredential(scope);
	}

	public void removeCredential(ICredentialScope scope) {
		synchronized (this) {
			if (scope instanceof HttpCredentialScope) {
				if ("ntlm"
						.equalsIgnoreCase(((HttpCredentialScope) scope)
								.getScheme())) {
					if (SystemTools.isWindows()) {
						// Set.add returns false for a scope already marked, so the failure is
						// logged only once per scope.
						if (failedScopes.add(scope)) {
							Log.log(Level.DEBUG,
									"NTLM authentication current user credentials failed");
						}
					}
				}
			}
		}
		ICredentialProvider provider = CredentialProvider.get();
		if (provider instanceof ICredentialStore) {
			((ICredentialStore) provider).removeCredential(scope);
		}
	}

	public void setCredential(ICredentialScope scope, ICredential credential) {
		ICredentialProvider provider = CredentialProvider.get();
		if (provider instanceof ICredentialStore) {
			((ICredentialStore) provider).setCredential(scope, credential);
		}
	}

}
