/*
 * Holds an immutable HTTP authentication scope of host, port, realm and scheme, used as a value
 * key. Equality and hashing ignore the case of host and scheme but not of realm, and getPrompt
 * gives the text shown when asking for a credential.
 */
package de.obvara.tools.http.authenticate;

import java.util.Objects;

import de.obvara.tools.authenticate.ICredentialScope;

/**
 * The scope of an HTTP authentication: host and port, optionally realm and scheme (Basic,
 * Digest, NTLM...). A null realm or scheme matches any.
 */
public class HttpCredentialScope implements ICredentialScope {

	private final String host;

	private final int port;

	private final String realm;

	private final String scheme;

	public HttpCredentialScope(String host, int port) {
		this(host, port, null, null);
	}

	public HttpCredentialScope(String host, int port, String realm, String scheme) {
		this.host = host;
		this.port = port;
		this.realm = realm;
		this.scheme = scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * With host "h", port 80 and realm "r" this gives "h:80 (r)"; without a realm it is just
	 * "h:80".
	 */
	@Override
	public String getPrompt() {
		StringBuilder sb = new StringBuilder();
		sb.append(host).append(':').append(port);
		if (realm != null) {
			sb.append(" (").append(realm).append(')');
		}
		return sb.toString();
	}

	public String getRealm() {
		return realm;
	}

	public String getScheme() {
		return scheme;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HttpCredentialScope)) {
			return false;
		}
		HttpCredentialScope other = (HttpCredentialScope) obj;
		return port == other.port && equalsIgnoreCase(host, other.host)
				&& Objects.equals(realm, other.realm) && equalsIgnoreCase(scheme, other.scheme);
	}

	private static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * Lower-casing host and scheme here keeps the hash consistent with equals, which compares them
	 * ignoring case.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(host == null ? null : host.toLowerCase(), port, realm,
				scheme == null ? null : scheme.toLowerCase());
	}

	@Override
	public String toString() {
		return "HttpCredentialScope " + getPrompt() + (scheme == null ? "" : " " + scheme);
	}
}
