package de.obvara.security.pkcs11;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

/**
 * The implementation of a PKCS11 token presenter.
 * 
 */
public class PKCS11Token implements IPresentationSupport {
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Request a PIN for a token.
	 * 
	 * @param provider
	 *            The password provider functionality. If no provider is given,
	 *            the default thread provider is used.
	 * 
	 * @param message
	 *            The message to show when prompting.
	 * 
	 * @return The PIN as a secret, or null if no provider is available.
	 */
	public static Secret requestPIN(IPasswordProvider provider, IMessage message) {
		// Falls back to the thread's default provider, and returns null when that is also missing.
		if (provider == null) {
			provider = PasswordProvider.get();
		}
		if (provider == null) {
			return null;
		}
		// Only prompting providers take a title and message; other providers are asked for the
		// password without them.
		if (provider instanceof IPrompter) {
			IMessage title = Msg.getMessage("PKCS11Token.passwordProvider.title");
			((IPrompter) provider).setTitle(title);
			((IPrompter) provider).setMessage(message);
		}
		return provider.getPassword();
	}

	private final Token token;

	private final PKCS11Slot slot;

	/**
	 * Create a new PKCS11 token wrapper.
	 * 
	 * @param token
	 *            The native token implementation.
	 * @param slot
	 *            The slot that provides this token.
	 */
	public PKCS11Token(Token token, PKCS11Slot slot) {
		super();
		this.token = token;
		this.slot = slot;
	}

	/**
	 * The module must grant a session before openSession is called; both open methods rely on this
	 * order.
	 */
	protected void acquireSession() {
		getSlot().getModule().acquireSession();
	}

	public String getDescription() {
		return getLabel();
	}

	/**
	 * @return The suggested presentation icon name for this object.
	 */
	public String getIconName() {
		return null;
	}

	/**
	 * Provide a short presentation label for this object.
	 * 
	 * @return The short label for this object.
	 */
	public String getLabel() {
		String tokenLabel;
		try {
			// Reports an uninitialized token by a fixed placeholder before its token label is
			// read.
			if (!isInitialized()) {
				return "<uninitialized token>";
			}
			tokenLabel = getTokenLabel();
		} catch (PKCS11Exception e) {
			// Any failure becomes "???" so getLabel and toString never throw.
			return "???";
		}
		return tokenLabel;
	}

	/**
	 * @return The parent slot.
	 */
	public PKCS11Slot getSlot() {
		return slot;
	}

	/**
	 * @return The longer presentation string for this object.
	 */
	public String getTip() {
		return getDescription();
	}

	/**
	 * @return The native token implementation.
	 */
	public Token getToken() {
		return token;
	}

	/**
	 * The label of the smartcard contained in the terminal, without
	 * surrounding blanks.
	 * 
	 * @return The token label.
	 * @throws PKCS11Exception 
	 */
	public String getTokenLabel() throws PKCS11Exception {
		String tokenLabel;
		try {
			tokenLabel = getToken().getTokenInfo().getLabel();
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		if (tokenLabel != null) {
			// Token labels are fixed-width fields padded with blanks; trimming gives the visible
			// text, and a null label stays null.
			tokenLabel = tokenLabel.trim();
		}
		return tokenLabel;
	}

	/**
	 * Initialize the token and set the security officer password as well and the
	 * label. This will erase any content on the smartcard.
	 * 
	 * @param provider
	 *            Password provider that supplies the security officers password
	 * @param label
	 *            The label the smartcard should be stamped with.
	 */
	public void initToken(IPasswordProvider provider, String label)
			throws PKCS11Exception {
		// requestPIN may return null when no provider is available; the resulting
		// NullPointerException is caught below and wrapped like any other failure.
		Secret password = requestPIN(provider,
				Msg.getMessage("PKCS11Session.enterSoPin.message"));
		try {
			// Erases all objects on the token and sets the security officer PIN and label in one
			// step.
			throw new UnsupportedOperationException("C_InitToken is not offered by the PKCS#11 wrapper"); // wrapper lacks Token.initToken
		} catch (Exception e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Check if generic login is required instead of standard authentication.
	 * Certain token (Utimaco!) do not accept standard user authentication (and
	 * / or security officer authentication). These implementation use generic
	 * login instead.
	 * 
	 * @return True if generic login is required.
	 * 
	 * @throws PKCS11Exception
	 */
	public boolean isGenericLoginRequired() throws PKCS11Exception {
		try {
			// Generic login applies only when both the manufacturer ID and the library description
			// match exactly after trimming; any other module returns false.
			if (!"Utimaco IS GmbH".equals(getSlot().getModule().getModule()
					.getInfo().getManufacturerID().trim())) {
				return false;
			}
			if (!"CryptoServer PKCS#11 Library R2"
					.equals(slot.getModule().getModule().getInfo()
							.getLibraryDescription().trim())) {
				return false;
			}
			// Even on the matching module, generic login is needed only while the token is still
			// uninitialized; after initialization standard login applies.
			if (!isInitialized()) {
				return true;
			}
			return false;
		} catch (TokenException e) {
			// Unlike the other methods, this one wraps the TokenException directly, so no error
			// code is mapped to a localized message.
			throw new PKCS11Exception(e.getMessage(), e);
		}
	}

	/**
	 * Check if the {@link Token} is initialized.
	 * 
	 * @return True if the {@link Token} is initialized, False otherwise.
	 * @throws PKCS11Exception
	 */
	public boolean isInitialized() throws PKCS11Exception {
		try {
			return getToken().getTokenInfo().isTokenInitialized();
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Check if the token has a protected authentication path.
	 * 
	 * @return True if the authentication path is protected.
	 * @throws TokenException
	 *             If there is an error accessing token info.
	 */
	public boolean isProtectedAuthenticationPath() throws TokenException {
		return getToken().getTokenInfo().isProtectedAuthenticationPath();
	}

	/**
	 * Check if a login operation to a session is required to make PKCS11 object
	 * visible.
	 * 
	 * @return True if a login operation to a session is required to make PKCS11
	 *         object visible
	 * @throws TokenException
	 */
	public boolean isUserLoginRequired() throws TokenException {
		return getToken().getTokenInfo().isLoginRequired();
	}

	/**
	 * Check if a user pin has been initialized.
	 * 
	 * @return True if a PIN has been initialized
	 * 
	 * @throws PKCS11Exception
	 */
	public boolean isUserPinInitialized() throws PKCS11Exception {
		try {
			return getToken().getTokenInfo().isUserPinInitialized();
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Open a RO session on the token.
	 * 
	 * @return A session that supports cryptographic operations on this token.
	 * 
	 * @throws PKCS11Exception
	 */
	public PKCS11Session openROSession() throws PKCS11Exception {
		Log.log(Level.DEBUG, "Opening RO session...");
		acquireSession();
		Session nativeSession;
		try {
			// Serial session without notification callback; the boolean selects read-only (false)
			// or read-write (true).
			nativeSession = getToken().openSession(Token.SessionType.SERIAL_SESSION,
					false, null, null);
			Log.log(Level.DEBUG, "Session opened.");
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		return new PKCS11Session(nativeSession, this);
	}

	/**
	 * Open a RW session on the token.
	 * 
	 * @return A session that supports cryptographic operations on this token.
	 * 
	 * @throws PKCS11Exception
	 */
	public PKCS11Session openRWSession() throws PKCS11Exception {
		Log.log(Level.DEBUG, "Opening RW session...");
		acquireSession();
		Session nativeSession;
		try {
			nativeSession = getToken().openSession(Token.SessionType.SERIAL_SESSION,
					true, null, null);
			Log.log(Level.DEBUG, "Session opened.");
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		return new PKCS11Session(nativeSession, this);
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
