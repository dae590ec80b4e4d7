// Stand-in for the sign-me SDK (de.bdr.signme) API v2 entry class SignMeApiV2Ext.
package de.bdr.signme.api.v2;

import de.bdr.signme.api.v2.gen.SignMeException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point to the sign-me service at one endpoint: makes credentials and opens application
 * provider sessions. Each operation is a JSON POST to {@code <endpoint>/<operation>}.
 */
public class SignMeApiV2Ext {

	private final String endpoint;

	/**
	 * @param endpoint
	 *            base URL of the sign-me service
	 */
	public SignMeApiV2Ext(String endpoint) {
		if (endpoint == null) {
			throw new IllegalArgumentException("endpoint");
		}
		this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
	}

	public Credentials createCredentialsUidPw(String role, String username, String password) {
		return new Credentials(role, username, password);
	}

	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * Logs in with the credentials; the session carries the token the service returns.
	 */
	public ApiSession openAppProviderSession(Credentials credentials) throws SignMeException {
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("role", credentials.getRole());
		args.put("username", credentials.getUsername());
		args.put("password", credentials.getPassword());
		Map<?, ?> result = ApiSession.post(endpoint, "openAppProviderSession", null, args, Map.class);
		Object token = result == null ? null : result.get("sessionToken");
		if (token == null) {
			throw new SignMeException("no session token", null);
		}
		return new ApiSession(endpoint, token.toString());
	}
}
