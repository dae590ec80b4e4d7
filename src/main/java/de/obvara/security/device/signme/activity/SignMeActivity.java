/*
 * Holds the shared state of one SignMe processing step: the API session, username, signature
 * level, callback URI provider and state, a status message, and two values fetched lazily from the
 * session, the identity (Person) and the signer status. getIdentity and getSignerStatus need a
 * session (ensureValid) and fetch on first use through SignMeTools. resetCache drops both so the
 * next call fetches again. Changing the username clears that cache and then calls resetState,
 * which subclasses extend to drop their own state. Lookup problems are reported through
 * setMessage, which fires a change event, rather than by exception.
 */
package de.obvara.security.device.signme.activity;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.gen.GetIdentityResponse;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.signme.common.RedirectTools;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.security.device.signme.common.SignatureFormat;
import de.obvara.security.device.signme.common.SignatureLevel;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.net.IUriProvider;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Common aspects for the SignMe technical processing.
 * <p>
 * Perform the SignMe technical processing. No user interaction here (that would
 * be controller tasks).
 * <p>
 */
public class SignMeActivity<R, P extends IActivity<?>> extends CommonActivity<R, P> {

	protected static final ILogger Log = PACKAGE.Log;

	private SignatureLevel signatureLevel;

	private ApiSession session;

	private String username;

	private String message;

	public SignMeActivity() {
		super();
	}

	public SignMeActivity(P parent) {
		super(parent);
	}

	private SignerStatus signerStatus;

	private IUriProvider callbackUriProvider;

	private String callbackState;

	private Person identity;

	/**
	 * Returns null without a remote call when no username is set. A lookup result that is missing,
	 * or that describes an organization, also yields null and sets a message for the user; only a
	 * person entry is returned.
	 */
	protected Person createIdentity() throws SecurityApplicationException {
		if (StringTools.isEmpty(getUsername())) {
			Log.trace("{} createIdentity username empty", getLogLabel());
			return null;
		}
		GetIdentityResponse result = SignMeTools.signMeGetIdentity(
				getSession(), getUsername());
		if (result == null) {
			Log.debug("{} createIdentity {} not found", getLogLabel(),
					getUsername());
			setMessage("Der Benutzer " + getUsername() + " ist nicht registriert");
			return null;
		}
		if (result.getOrganization() != null) {
			Log.debug("{} createIdentity {} is an organization", getLogLabel(),
					getUsername());
			setMessage("'" + getUsername() + "' ist eine registrierte Organisation");
			return null;
		}
		Log.debug("{} createIdentity {} found", getLogLabel(), getUsername());
		return result.getPerson();
	}

	/**
	 * Appends USERNAME as a query parameter, choosing the separator by whether the URL already has
	 * a query: "/p" gives "/p?USERNAME=..." and "/p?a=1" gives "/p?a=1&USERNAME=...". The value is
	 * form-encoded in UTF-8.
	 */
	protected String createInteractionUrlWithUser(String url) {
		try {
			return url
					+ (url.indexOf("?") >= 0 ? "&" : "?")
					+ "USERNAME="
					+ URLEncoder.encode(getUsername(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Yields null when no callback provider is set or it has no URI yet; otherwise the redirect
	 * URLs are built from that URI and the callback state.
	 */
	protected RedirectURLs createRedirectUrls() {
		if (getCallbackUriProvider() == null
				|| getCallbackUriProvider().getUri() == null) {
			return null;
		}
		return RedirectTools.createRedirectUrls(getCallbackUriProvider()
				.getUri(), getCallbackState());
	}

	protected SignerStatus createSignerStatus()
			throws SecurityApplicationException {
		// Both username and signature level are needed; without either, null is returned and no
		// request is made.
		if (StringTools.isEmpty(getUsername())) {
			Log.debug("{} createSignerStatus no username", getLogLabel());
			return null;
		}
		if (getSignatureLevel() == null) {
			Log.debug("{} createSignerStatus no signature level", getLogLabel());

			return null;
		}
		// The signer status is always requested for the CAdES form of the configured level.
		String type = SignMeTools.getSignatureTypeDigest(
				getSignatureLevel(), SignatureFormat.CADES);
		Log.debug("{} createSignerStatus user {}, type {}", getLogLabel(),
				getUsername(), type);
		return SignMeTools.signMeGetSignerStatus(getSession(), getUsername(), type);
	}

	/**
	 * Guards the lazy getters: they throw IllegalStateException while no session is set.
	 */
	protected void ensureValid() {
		if (session == null) {
			throw new IllegalStateException("no session");
		}
	}

	public String getCallbackState() {
		return callbackState;
	}

	public IUriProvider getCallbackUriProvider() {
		return callbackUriProvider;
	}

	public Person getIdentity() throws SecurityApplicationException {
		ensureValid();
		// Only a non-null result is kept, so while the user is unknown every call queries the
		// session again.
		if (identity == null) {
			identity = createIdentity();
		}
		return identity;
	}

	public String getMessage() {
		return message;
	}

	public ApiSession getSession() {
		return session;
	}

	public SignatureLevel getSignatureLevel() {
		return signatureLevel;
	}

	public SignerStatus getSignerStatus() throws SecurityApplicationException {
		ensureValid();
		// Same caching as getIdentity: a null status is fetched again on the next call.
		if (signerStatus == null) {
			signerStatus = createSignerStatus();
		}
		return signerStatus;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Clears fetched values only; username, session and settings stay.
	 */
	protected void resetCache() {
		Log.debug("{} resetCache", getLogLabel());
		identity = null;
		signerStatus = null;
	}

	protected void resetState() {
		Log.debug("{} resetState", getLogLabel());
	}

	public void setCallbackState(String callbackState) {
		this.callbackState = callbackState;
	}

	public void setCallbackUriProvider(IUriProvider callbackUriProvider) {
		this.callbackUriProvider = callbackUriProvider;
	}

	public void setIdentity(Person identity) {
		this.identity = identity;
	}

	/**
	 * Listeners get the old and the new text under the property name message.
	 */
	public void setMessage(String message) {
		Log.debug("{} set message {}", getLogLabel(), message);
		String oldValue = this.message;
		this.message = message;
		triggerChanged("message", oldValue, this.message);
	}

	public void setSession(ApiSession session) {
		this.session = session;
	}

	public void setSignatureLevel(SignatureLevel signatureLevel) {
		this.signatureLevel = signatureLevel;
	}

	public void setSignerStatus(SignerStatus signerStatus) {
		this.signerStatus = signerStatus;
	}

	public void setUsername(String username) {
		// Setting the same username again keeps cached values and subclass state.
		if (LangTools.equals(getUsername(), username)) {
			return;
		}
		this.username = username;
		// The cached identity and signer status belong to the old username, so they are cleared
		// before subclasses reset their state.
		resetCache();
		resetState();
	}

	/**
	 * Forces identity and signer status to be fetched again on next access, for example after a
	 * remote step may have changed them.
	 */
	public void synchronizeState() {
		resetCache();
	}

}
