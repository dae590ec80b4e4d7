/*
 * Adapts a credential provider to HttpClient's CredentialsProvider. Each AuthScope is turned into
 * an HttpCredentialScope, the provider is asked whether it accepts that scope and then for a
 * credential, and the result is converted to HttpClient credentials. Storing and clearing reach
 * the provider only when it is also an ICredentialStore; otherwise they do nothing.
 */
package de.obvara.tools.http.httpcomponents;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;

import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

/**
 * Lets HttpClient ask a credential provider of this program: an {@link AuthScope} becomes a
 * {@link HttpCredentialScope}, user/password and NT credentials become their HttpClient
 * counterparts.
 */
public class CredentialCredentialsProvider implements CredentialsProvider {

	private final ICredentialProvider provider;

	public CredentialCredentialsProvider(ICredentialProvider provider) {
		this.provider = provider;
	}

	protected static HttpCredentialScope toScope(AuthScope authScope) {
		return new HttpCredentialScope(authScope.getHost(), authScope.getPort(),
				authScope.getRealm(), authScope.getScheme());
	}

	@Override
	public void clear() {
		if (provider instanceof ICredentialStore) {
			((ICredentialStore) provider).clear();
		}
	}

	@Override
	public Credentials getCredentials(AuthScope authScope) {
		HttpCredentialScope scope = toScope(authScope);
		// A declined scope gives null without asking the provider for a credential.
		if (!provider.acceptCredentialScope(scope)) {
			return null;
		}
		ICredential credential = provider.getCredential(scope);
		// NTCredential is tested first, so a credential of both kinds keeps its domain; the
		// workstation is left null. Any other credential type gives null.
		if (credential instanceof NTCredential) {
			NTCredential nt = (NTCredential) credential;
			return new NTCredentials(nt.getUser(), password(nt.getSecret()), null, nt.getDomain());
		}
		if (credential instanceof UserPasswordCredential) {
			UserPasswordCredential up = (UserPasswordCredential) credential;
			return new UsernamePasswordCredentials(up.getUser(), password(up.getSecret()));
		}
		return null;
	}

	private static String password(Secret secret) {
		return secret == null ? null : new String(secret.getChars());
	}

	public ICredentialProvider getProvider() {
		return provider;
	}

	@Override
	public void setCredentials(AuthScope authScope, Credentials credentials) {
		if (!(provider instanceof ICredentialStore)) {
			return;
		}
		ICredentialStore store = (ICredentialStore) provider;
		HttpCredentialScope scope = toScope(authScope);
		// Null credentials remove the stored entry for the scope instead of storing anything.
		if (credentials == null) {
			store.removeCredential(scope);
			return;
		}
		String user = credentials.getUserPrincipal() == null ? null
				: credentials.getUserPrincipal().getName();
		// A missing password is stored as Secret.EMPTY rather than null.
		Secret secret = credentials.getPassword() == null ? Secret.EMPTY
				: Secret.hide(credentials.getPassword().toCharArray());
		// NT credentials keep their user name and domain; all others are stored as user/password
		// under the principal's name.
		if (credentials instanceof NTCredentials) {
			NTCredentials nt = (NTCredentials) credentials;
			store.setCredential(scope, new NTCredential(nt.getUserName(), secret, nt.getDomain()));
		} else {
			store.setCredential(scope, new UserPasswordCredential(user, secret));
		}
	}
}
