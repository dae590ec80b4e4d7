/*
 * Holds the username, role and password of one partner account and keeps at most one open sign me
 * API session for it. The setters supply the API and the credentials, which login reads to open
 * the session; logout closes it again. login, logout and getApiSession all lock on this object, so
 * concurrent callers share a single session.
 */
package de.obvara.security.device.signme.app.signature;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.Credentials;
import de.bdr.signme.api.v2.SignMeApiV2Ext;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.yalf.api.ILogger;

/**
 * This object is used to access the sign me partner api
 */
public class PartnerAccess {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Joins username and role with a hyphen; for example "user" and "admin" give "user-admin", and
	 * getId builds its value the same way.
	 */
	public static String createKey(String username, String role) {
		return username + "-" + role;
	}

	private Secret password;

	private String role;

	private String username;

	private SignMeApiV2Ext signMeApi;

	private ApiSession apiSession;

	public ApiSession getApiSession() {
		synchronized (this) {
			return apiSession;
		}
	}

	public String getId() {
		return createKey(username, role);
	}

	public Secret getPassword() {
		return password;
	}

	public String getRole() {
		return role;
	}

	public SignMeApiV2Ext getSignMeApi() {
		return signMeApi;
	}

	public String getUsername() {
		return username;
	}

	public void login() throws SecurityApplicationException {
		synchronized (this) {
			// An existing session is kept and no new one is opened; getSecurityHeader is called on
			// it and its result is discarded.
			if (apiSession != null) {
				apiSession.getSecurityHeader();
				return;
			}
			try {
				// Any failure while building credentials or opening the session is wrapped in a
				// SecurityApplicationException carrying only its message. apiSession then stays
				// null, so a later login tries again.
				Log.debug("PartnerAccess.login for {}...",
						new Object[] { getUsername() });
				Credentials credentials = getSignMeApi()
						.createCredentialsUidPw(getRole(), getUsername(),
								getPassword().getString());
				apiSession = getSignMeApi().openAppProviderSession(credentials);
			} catch (Exception e) {
				throw new SecurityApplicationException("unexpected error ("
						+ ExceptionTools.getMessage(e) + ")");
			}
		}
	}

	public void logout() throws SecurityApplicationException {
		synchronized (this) {
			if (apiSession == null) {
				return;
			}
			try {
				// apiSession is cleared only after close succeeds; if close throws, the old
				// session is kept and the error is wrapped.
				apiSession.close();
				apiSession = null;
			} catch (Exception e) {
				throw new SecurityApplicationException("unexpected error ("
						+ ExceptionTools.getMessage(e) + ")");
			}
		}
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSignMeApi(SignMeApiV2Ext signMeApi) {
		this.signMeApi = signMeApi;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
