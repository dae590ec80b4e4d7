package de.obvara.security.device.pkcs11.signing;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.security.pkcs11.PKCS11Token;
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

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Signer implementation for signing data using a private key stored on a PKCS11
 * token.
 */
public class PKCS11Signer extends CommonSigner {

	// Logging
	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	/** PKCS#11 error code for a wrong PIN. */
	static private final long CKR_PIN_INCORRECT = 0xA0L;

	static final public Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("SHA1", "SHA256", "SHA384", "SHA512");

	static final public String ARG_SIGNER_STORE = "signerStore";

	private String label;

	/** The currently opened session. */
	private PKCS11Session session;
	/** The private key for signing. */
	private PrivateKey key;
	/**
	 * True if the security application is in an authenticated state, i.e. after
	 * login and before logout.
	 */
	private boolean loggedIn;

	/**
	 * Create a new signer.
	 * 
	 * @param device
	 *            The Device where this signer runs on.
	 * @param certificate
	 *            The certificate for selecting the private key that will be
	 *            used for signing.
	 */
	public PKCS11Signer(PKCS11Device device, IX509PublicKeyCertificate certificate) {
		super(device);
		if (certificate != null) {
			setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
		}
	}

	/**
	 * Perform the actual authentication of this signer. This opens a new
	 * session and logs in.
	 */
	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		Log.trace("enter PKCS11Signer.basicAuthenticate");
		super.basicAuthenticate();
		try {
			session = openSession();
			boolean loginDone = false;
			try {
				basicLogin();
				loginDone = true;
			} finally {
				if (!loginDone) {
					try {
						session.close();
					} catch (PKCS11Exception e) {
						Log.log(Level.WARN, "Could not close session: " + e.getMessage(), e);
					}
				}
			}
			// Set only after a successful login, so deauthenticate logs out only when a login
			// really happened.
			loggedIn = true;
			if (getCertificate() == null) {
				List<IX509PublicKeyCertificate> certificates = (List) session
						.listX509Certificates();
				if (certificates.size() > 0) {
					setCertificatePath(new IX509PublicKeyCertificate[] { certificates
							.get(0) });
				}
			}
			if (getCertificate() != null) {
				key = session.lookupKey(getCertificate());
			}
		} catch (PKCS11Exception | TokenException e) {
			throw new SecurityApplicationException(
					Msg.getString("PKCS11Signer.ErrorSecurityException", //$NON-NLS-1$
							e.getLocalizedMessage()), e);
		}
		Log.trace("exit PKCS11Signer.basicAuthenticate");
	}

	/**
	 * Perform the actual deauthentication of this signer. This closes the
	 * session.
	 */
	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		Log.trace("PKCS11Signer.basicDeauthenticate");
		// Assumes authenticate ran first; a null session here throws.
		if (session.isClosed()) {
			Log.trace("Session already closed.");
			return;
		}
		if (loggedIn) {
			try {
				basicLogout();
				key = null;
				loggedIn = false;
			} catch (PKCS11Exception e) {
				Log.log(Level.WARN, "Could not log out: " + e.getMessage(), e);
			}
		}
		try {
			session.close();
		} catch (PKCS11Exception e) {
			Log.log(Level.WARN, "Could not close session: " + e.getMessage(), e);
		}
		super.basicDeauthenticate();
		{
			Log.trace("PKCS11Signer.basicDeauthenticate");
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (session != null) {
			try {
				deauthenticate();
			} catch (SecurityApplicationException e) {
				// ignore
			}
			session = null;
		}
	}

	/** Log in to the PKCS#11 token. */
	protected void basicLogin() throws TokenException, AuthenticationFailed,
			AuthenticationCanceled, PKCS11Exception {
		try {
			Secret pin = null;
			if (!session.getToken().isProtectedAuthenticationPath()) {
				pin = getAuthenticationPin();
				if (CryptoTools.isEmpty(pin)) {
					if (getPasswordProvider() == null) {
						throw new AuthenticationFailed(
								Msg.getString("PKCS11Signer.ErrorPasswordMissing"), //$NON-NLS-1$
								new KnownReason());
					}
					if (getPasswordProvider() instanceof IPrompter) {
						IMessage mt = Msg.getMessage("PKCS11Signer.passwordProvider.title"); //$NON-NLS-1$
						((IPrompter) getPasswordProvider()).setTitle(mt);
						IMessage m = MessageTools.createMessage("", //$NON-NLS-1$
								getAuthenticationPromptExpanded());
						((IPrompter) getPasswordProvider()).setMessage(m);
					}
					pin = getPasswordProvider().getPassword();
					// Clears the prompt message so the next use of the shared provider does not
					// show this signer's text.
					if (getPasswordProvider() instanceof IPrompter) {
						((IPrompter) getPasswordProvider()).setMessage(null);
					}
					if (CryptoTools.isEmpty(pin)) {
						throw new AuthenticationCanceled(
								Msg.getString("PKCS11Signer.ErrorCanceled"), //$NON-NLS-1$
								new KnownReason());
					}
				}
			}
			session.loginUser(new ConstantPasswordProvider(pin));
		} catch (PKCS11Exception e) {
			// Logs out after a failed login so the session state is reset; a logout error is
			// ignored so that the login error is the one reported.
			try {
				session.logout();
			} catch (PKCS11Exception e1) {
				// don't care otherwise, e is the real reason for failed login
			}
			// Only a wrong PIN becomes an AuthenticationFailed; any other token error is thrown
			// again unchanged.
			if (e.getErrorCode() == CKR_PIN_INCORRECT) {
				throw new AuthenticationFailed(
						Msg.getString("PKCS11Signer.ErrorWrongPassword"), //$NON-NLS-1$
						new KnownReason());
			} else {
				throw e;
			}
		}
	}

	/** Log out from the PKCS#11 token. */
	protected void basicLogout() throws PKCS11Exception {
		if (session.isLoggedIn()) {
			Log.trace("Logging out.");
			session.logout();
		} else {
			Log.trace("Not logged in.");
		}
	}

	@Override
	protected byte[] basicSign(byte[] doc) throws SecurityApplicationException {
		Log.trace("enter PKCS11Signer.basicSign");
		PKCS11Session s = null;
		byte[] result;
		try {
			s = openSession();
			PrivateKey signingKey = null;
			IX509PublicKeyCertificate signingCertificate = getCertificate();
			if (key == null) {
				if (signingCertificate == null) {
					result = s.sign(doc);
				} else {
					result = s.sign(doc, getCertificate());
				}
			} else {
				result = s.sign(doc, key);
			}
			Log.trace("exit PKCS11Signer.basicSign");
			return result;
		} catch (Exception e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (PKCS11Exception e) {
					Log.log(Level.WARN, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Get a Principal for a specific X.509 certificate.
	 * 
	 * @param pkc
	 *            The certificate to create the principal for.
	 * @return The principal or null if none could be found.
	 */
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate pkc) {
		return getDevice().createPrincipal(pkc);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * PKCS#11 does not really support XML signature, so no algorithm parameters
	 * can be determined.
	 * </p>
	 */
	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		// the PKCS#11 device does not support XML signature, so we have no
		// parameter
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		return 16 * 1024;
	}

	@Override
	protected String getAuthenticationPromptDefault() {
		return Msg.getString("PKCS11Signer.passwordProvider.message", //$NON-NLS-1$
				getSignerLabel());
	}

	@Override
	public PKCS11Device getDevice() {
		return (PKCS11Device) super.getDevice();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(getCertificate()));
			sb.append(" @ Slot "); //$NON-NLS-1$
			label = Msg.getString("PKCS11Signer.label", sb.toString()); //$NON-NLS-1$
		}
		return label;
	}

	protected String getSignerLabel() {
		if (getCertificate() != null) {
			return CertificateTools.getSubjectLabel(getCertificate());
		}
		IX509PublicKeyCertificate pkc = getCertificate();
		if (pkc == null) {
			return "???"; //$NON-NLS-1$
		}
		return CertificateTools.getSubjectLabel(pkc);
	}

	protected PKCS11Slot getSlot() {
		return getDevice().getSlot();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	/** PKCS#11 signer only support the basic signing method. */
	@Override
	public boolean isBasic() {
		return true;
	}

	/**
	 * Open a read only session.
	 * 
	 * @return The session.
	 * @throws PKCS11Exception
	 */
	protected PKCS11Session openSession() throws PKCS11Exception {
		Log.trace("enter PKCS11Signer.openSession");
		PKCS11Token token = getSlot().getToken();
		if (token == null) {
			throw new PKCS11Exception("token not present");
		}
		PKCS11Session s = token.openROSession();
		Log.trace("exit PKCS11Signer.openSession");
		return s;
	}

}
