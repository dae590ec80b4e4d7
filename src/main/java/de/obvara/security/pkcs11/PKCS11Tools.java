package de.obvara.security.pkcs11;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.TokenException;

public class PKCS11Tools {

	/**
	 * Create a new PKCS11 wrapper exception.
	 * 
	 * @param e
	 *            The native exception.
	 * 
	 * @return The wrapping {@link PKCS11Exception}.
	 */
	public static PKCS11Exception createException(Exception e) {
		try {
			// Rethrowing lets the catch clauses dispatch on the runtime type; the native wrapper
			// exception must come first, since it is the only type that carries an error code.
			throw e;
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e2) {
			long errorCode = e2.getErrorCode();
			String message = getMessage(errorCode);
			// The original exception stays the cause, so the native stack trace is kept.
			return new PKCS11Exception(errorCode, message, e);
		} catch (TokenException e2) {
			return new PKCS11Exception(ExceptionTools.getMessage(e), e);
		} catch (Exception e2) {
			return new PKCS11Exception(ExceptionTools.getMessage(e), e);
		}
	}

	/**
	 * Get the message for a PKCS11 error code.
	 * 
	 * @param code
	 *            The error code.
	 * @return A localized message.
	 */
	public static String getMessage(long code) {
		// Looks up a message per return code, e.g. key "PKCS11Tools.Message.rc.160"; codes with no
		// entry fall back to a generic message that includes the number.
		String pattern = Msg.getPattern("PKCS11Tools.Message.rc." + code);
		String message;
		if (pattern == null) {
			message = Msg.getString("PKCS11Tools.Message.other", code);
		} else {
			message = Msg.format(pattern, code);
		}
		return message;
	}

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Open a security officer RW session and perform the given operations.
	 * 
	 * <p>
	 * The session is logged out and closed once completed.
	 * 
	 * @param token
	 *            The token to open the session on.
	 * 
	 * @param soProvider
	 *            The password provider for security officer access
	 * @param performer
	 *            The code to execute on the session
	 */
	public static void writeWithSO(PKCS11Token token,
			IPasswordProvider soProvider, ISessionPerformer<?> performer)
			throws PKCS11Exception {
		PKCS11Session session = null;
		try {
			session = token.openRWSession();
			// If login fails, the performer never runs, and the outer finally still closes the
			// opened session.
			session.loginSecurityOfficer(soProvider);
			try {
				performer.perform(session);
			} finally {
				// Logout runs even when the performer fails, before the session is closed.
				session.logout();
			}
		} finally {
			if (session != null) {
				try {
					// A close failure is only logged, so it never hides an exception from login or
					// from the performer.
					session.close();
				} catch (PKCS11Exception e) {
					Log.log(Level.WARN, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Open a security officer or user RW session and perform the given
	 * operations. Prefer security officer access, if this is not possible user
	 * access.
	 * 
	 * <p>
	 * The session is logged out and closed once completed.
	 * 
	 * @param token
	 *            The token to open the session on.
	 * @param secProvider
	 *            The password provider for security officer access
	 * @param userProvider
	 *            The password provider for user access
	 * @param performer
	 *            The code to execute on the session
	 */
	public static void writeWithSOorUser(PKCS11Token token,
			IPasswordProvider secProvider, IPasswordProvider userProvider,
			ISessionPerformer<?> performer) throws PKCS11Exception {
		PKCS11Session session = null;
		try {
			session = token.openRWSession();
			boolean soLogin = true;
			try {
				session.loginSecurityOfficer(secProvider);
			} catch (PKCS11Exception e) {
				soLogin = false;
				session.loginUser(userProvider);
			}
			try {
				performer.perform(session);
			} catch (PKCS11Exception e) {
				if (!soLogin) {
					throw e;
				}
				session.logout();
				session.loginUser(userProvider);
				performer.perform(session);
			} finally {
				// This logout also runs after the user retry, ending whichever login is active at
				// that point.
				session.logout();
			}
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (PKCS11Exception e) {
					Log.log(Level.WARN, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Open a user-enabled RW session and perform the given operations.
	 * 
	 * <p>
	 * This method will perform a "close" and "logout" to terminate the user
	 * enabled context once completed.
	 * 
	 * @param token
	 *            The token to open the session on.
	 * @param userProvider
	 *            The password provider for user verification
	 * @param performer
	 *            The code to execute on the session
	 */
	public static void writeWithUser(PKCS11Token token,
			IPasswordProvider userProvider, ISessionPerformer<?> performer)
			throws PKCS11Exception {
		PKCS11Session session = null;
		try {
			session = token.openRWSession();
			// Unlike the SO variants, only user login is tried; there is no fallback.
			session.loginUser(userProvider);
			try {
				performer.perform(session);
			} finally {
				session.logout();
			}
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (PKCS11Exception e) {
					Log.log(Level.WARN, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Callback run inside a logged-in session; its return value is ignored by the write helpers.
	 */
	public static interface ISessionPerformer<T> {
		public T perform(PKCS11Session session) throws PKCS11Exception;
	}
}
