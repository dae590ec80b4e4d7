/*
 * Lets a signer authenticate against a PKCS#11 token and sign with it. basicAuthenticate opens a
 * read-only session, logs in through basicLogin, picks a certificate if none was given and keeps
 * the matching private key. The session, key and loggedIn fields are then shared with basicSign
 * and basicDeauthenticate. basicSign opens its own short-lived session for each call, while
 * basicDeauthenticate logs out and closes the session kept from authentication.
 */
package de.obvara.security.device.pkcs11.authenticate;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;

import java.util.List;

public class PKCS11Authenticator extends CommonAuthenticator {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public static final String ARG_SIGNER_STORE = "signerStore";

	/**
	 * Cached by getLabel on its first call and not rebuilt if the certificate changes later.
	 */
	private String label;

	/**
	 * Opened by basicAuthenticate and kept until basicDeauthenticate closes it; basicDispose sets
	 * it back to null.
	 */
	private PKCS11Session session;

	/**
	 * Private key matching the certificate, found during authentication and preferred by
	 * basicSign; null when no certificate was found or after a successful logout.
	 */
	private PrivateKey key;

	/**
	 * True only after basicLogin succeeded, so cleanup logs out only a session that actually
	 * logged in.
	 */
	private boolean loggedIn;

	public PKCS11Authenticator(PKCS11Device pDevice,
			IX509PublicKeyCertificate pCertificate) {
		super(pDevice);
		// With a null certificate the path stays unset, and basicAuthenticate later falls back to
		// the first certificate on the token.
		if (pCertificate != null) {
			setCertificatePath(new IX509PublicKeyCertificate[] { pCertificate });
		}
	}

	/**
	 * Authenticating a PKCS11Authenticator opens a session and logs in. If no
	 * certificate is known yet, the first certificate on the token is used.
	 * The private key for the certificate is looked up and kept for signing.
	 */
	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		Log.trace("enter PKCS11Authenticator.basicAuthenticate");
		super.basicAuthenticate();
		PKCS11Session opened = null;
		try {
			session = openSession();
			// opened marks a session that must be cleaned up on failure; it is cleared at the end
			// of the try, so the finally block logs out and closes only when a step threw.
			opened = session;
			basicLogin();
			loggedIn = true;
			if (getCertificate() == null) {
				List pList = session.listX509Certificates();
				// An empty list leaves the certificate null, so no key is looked up and basicSign
				// later signs without a key or certificate.
				if (pList.size() > 0) {
					setCertificatePath(new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) pList
							.get(0) });
				}
			}
			if (getCertificate() != null) {
				key = session.lookupKey(getCertificate());
			}
			opened = null;
		} catch (PKCS11Exception | TokenException e) {
			throw new SecurityApplicationException(
					Msg.getString("PKCS11Authenticator.ErrorSecurityException",
							e.getLocalizedMessage()), e);
		} finally {
			// Exceptions the catch above does not handle also pass through this cleanup before
			// propagating.
			if (opened != null) {
				if (loggedIn) {
					try {
						basicLogout();
					} catch (PKCS11Exception pEx) {
						Log.log(Level.WARN, "Could not log out: " + pEx.getMessage(), pEx);
					}
					loggedIn = false;
				}
				try {
					opened.close();
				} catch (PKCS11Exception pEx) {
					Log.log(Level.WARN, "Could not close session: " + pEx.getMessage(), pEx);
				}
			}
		}
		Log.trace("exit PKCS11Authenticator.basicAuthenticate");
	}

	/**
	 * We logout and close the session.
	 */
	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		Log.trace("PKCS11Authenticator.basicDeauthenticate");
		// A repeated call returns here without logging out, closing or calling
		// super.basicDeauthenticate again.
		if (session.isClosed()) {
			Log.trace("Session already closed.");
			return;
		}
		if (loggedIn) {
			try {
				basicLogout();
				// key and loggedIn are reset only if logout succeeds; on failure a warning is
				// logged and the session is still closed below.
				key = null;
				loggedIn = false;
			} catch (PKCS11Exception pEx) {
				Log.log(Level.WARN, "Could not log out: " + pEx.getMessage(),
						pEx);
			}
		}
		try {
			session.close();
		} catch (PKCS11Exception pEx) {
			Log.log(Level.WARN,
					"Could not close session: " + pEx.getMessage(), pEx);
		}
		super.basicDeauthenticate();
		Log.trace("PKCS11Authenticator.basicDeauthenticate");
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// A null session means authentication never ran or disposal already happened; otherwise
		// deauthenticate closes it and any exception it throws is dropped so disposal completes.
		if (session != null) {
			try {
				deauthenticate();
			} catch (SecurityApplicationException pEx) {
			}
			session = null;
		}
	}

	/**
	 * Query login for an {@link PKCS11Session session}. We first handle
	 * token requirements. This typically means we do or do not request a
	 * user password.
	 * 
	 * If we need but do not have a password we possibly prompt for one.
	 * 
	 * 
	 * @throws TokenException
	 * @throws AuthenticationFailed
	 * @throws AuthenticationCanceled
	 * @throws PKCS11Exception
	 */
	protected void basicLogin() throws TokenException, AuthenticationFailed,
			AuthenticationCanceled, PKCS11Exception {
		try {
			Secret password = null;
			// With a protected authentication path the PIN is entered at the device, so password
			// stays null and is passed to loginUser as such.
			if (!session.getToken().isProtectedAuthenticationPath()) {
				password = getAuthenticationPin();
				if (CryptoTools.isEmpty(password)) {
					if (getPasswordProvider() == null) {
						throw new AuthenticationFailed(
								Msg.getString("PKCS11Authenticator.ErrorPasswordMissing"),
								new KnownReason());
					}
					// A prompting provider gets a title and the expanded prompt before asking, and
					// its message is reset to null once it has answered.
					if (getPasswordProvider() instanceof IPrompter) {
						IMessage message = Msg
								.getMessage("PKCS11Authenticator.passwordProvider.title");
						((IPrompter) getPasswordProvider()).setTitle(message);
						message = MessageTools.createMessage("",
								getAuthenticationPromptExpanded());
						((IPrompter) getPasswordProvider()).setMessage(message);
					}
					password = getPasswordProvider().getPassword();
					if (getPasswordProvider() instanceof IPrompter) {
						((IPrompter) getPasswordProvider()).setMessage(null);
					}
					// An empty answer from the provider counts as the user canceling, not as a
					// wrong password.
					if (CryptoTools.isEmpty(password)) {
						throw new AuthenticationCanceled(
								Msg.getString("PKCS11Authenticator.ErrorCanceled"),
								new KnownReason());
					}
				}
			}
			// we explicitly use the supplied password
			session.loginUser(new ConstantPasswordProvider(password));
		} catch (PKCS11Exception pEx) {
			try {
				// Logout after a failed login is best effort; its own failure is ignored so the
				// original error is the one reported.
				session.logout();
			} catch (PKCS11Exception ex) {
				// ignore this
			}
			// 160 is CKR_PIN_INCORRECT
			if (pEx.getErrorCode() == 160L) {
				throw new AuthenticationFailed(Msg
						.getString("PKCS11Authenticator.ErrorWrongPassword"),
						new KnownReason());
			}
			throw pEx;
		}
	}

	protected void basicLogout() throws PKCS11Exception {
		// Logs out only when the session reports a login, so calling it on a session that never
		// logged in does nothing but trace.
		if (session.isLoggedIn()) {
			Log.trace("Logging out.");
			session.logout();
		} else {
			Log.trace("Not logged in.");
		}
	}

	protected byte[] basicSign(byte[] bytesToSign)
			throws SecurityApplicationException {
		Log.trace("enter PKCS11Authenticator.basicSign");
		// A fresh read-only session is opened and closed for each signature, separate from the
		// session field kept from authentication.
		PKCS11Session session = null;
		try {
			session = openSession();
			byte[] value = null;
			IX509PublicKeyCertificate cert = getCertificate();
			// Priority: the cached key, else the certificate, else sign with neither.
			if (key == null) {
				if (cert == null) {
					value = session.sign(bytesToSign);
				} else {
					value = session.sign(bytesToSign, getCertificate());
				}
			} else {
				value = session.sign(bytesToSign, key);
			}
			Log.trace("exit PKCS11Authenticator.basicSign");
			return value;
		} catch (Exception ex) {
			// Every exception, runtime ones included, is wrapped into
			// SecurityApplicationException.
			throw new SecurityApplicationException(ex.getLocalizedMessage(), ex);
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

	protected String getAuthenticationPromptDefault() {
		return Msg.getString("PKCS11Authenticator.passwordProvider.message",
				getSignerLabel());
	}

	@Override
	public PKCS11Device getDevice() {
		return (PKCS11Device) super.getDevice();
	}

	public String getLabel() {
		// Example: a subject label X becomes the text "X @ Slot ", which is formatted through the
		// PKCS11Authenticator.label message.
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(getCertificate()));
			sb.append(" @ Slot ");
			label = Msg.getString("PKCS11Authenticator.label",
					sb.toString());
		}
		return label;
	}

	protected String getSignerLabel() {
		if (getCertificate() != null) {
			return CertificateTools
					.getSubjectLabel(getCertificate());
		}
		IX509PublicKeyCertificate cert = getCertificate();
		// Returns the placeholder ??? when no certificate is set.
		if (cert == null) {
			return "???";
		}
		return CertificateTools.getSubjectLabel(cert);
	}

	protected PKCS11Slot getSlot() {
		return getDevice().getSlot();
	}

	protected PKCS11Session openSession() throws PKCS11Exception {
		Log.trace("enter PKCS11Authenticator.openSession");
		PKCS11Session session = getSlot().getToken().openROSession();
		Log.trace("exit PKCS11Authenticator.openSession");
		return session;
	}

}
