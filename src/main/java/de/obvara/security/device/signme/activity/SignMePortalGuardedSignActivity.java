/*
 * Coordinates a portal-based SignMe signing run for one user by delegating to three child
 * activities, for registration, identity verification and signing. Each child is created on first
 * use from this activity's session, callback URI provider, callback state and user data. Choosing
 * a device sets the session from its partner session. Choosing a principal sets the username and
 * signer status and drops the verification and sign children. After registration or verification
 * finishes, synchronizeState clears cached lookups so the registered, confirmed and verified
 * checks reflect the new remote state; resetCache cascades into existing children, while
 * resetState discards them.
 */
package de.obvara.security.device.signme.activity;

import de.bdr.signme.api.v2.gen.IdentityVerificationState;
import de.bdr.signme.api.v2.gen.Person;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.SignatureTask;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.signme.common.IdentityVerificationType;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.device.signme.device.SignMePrincipalFilter;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.StagedInteraction;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.concurrent.ForwardFailure;
import de.obvara.tools.concurrent.ForwardTermination;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collections;
import java.util.List;

/**
 * The portal based signature activity for a SignMe user.
 * <p>
 * The process can consist of the following steps
 * <ul>
 * <li>register a (new) SignMe user account
 * <li>Verify the SignMe user account identity
 * <li>sign
 * </ul>
 * <p>
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class SignMePortalGuardedSignActivity<P extends IActivity<?>> extends
		SignMeActivity<List<byte[]>, P> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	// Child activities stay null until first requested through their getters; resetState and
	// setPrincipal set them back to null.
	private SignMePortalSignActivity<?> signActivity;

	private SignMeDevice device;

	private SignMePortalRegistrationActivity<?> registrationActivity;

	private SignMePortalVerificationActivity<?> verificationActivity;

	private IdentityVerificationType identityVerificationType;

	private SignMePrincipal principal;

	// Principals of the device filtered by username; null means not loaded yet.
	private List<IPrincipal> cachedPrincipals;

	// Tri-state cache: null means not computed since the last resetCache.
	private Boolean registrationConfirmed;

	public SignMePortalGuardedSignActivity() {
		super();
	}

	public SignMePortalGuardedSignActivity(P parent) {
		super(parent);
	}

	public void checkSignatureProcessState() {
		ensureValid();
		getSignActivity().checkSignatureProcessState();
	}

	public void checkSignatureProcessStateLoop() {
		ensureValid();
		getSignActivity().checkSignatureProcessStateLoop();
	}

	// Without a device an empty list is returned; it is cached like any other result until the
	// next resetCache.
	protected List<IPrincipal> createPrincipals() {
		if (getDevice() == null) {
			return Collections.emptyList();
		}
		Log.debug("{} createPrincipals", getLogLabel());
		SignMePrincipalFilter filter = new SignMePrincipalFilter();
		filter.setUsername(getUsername());
		return (List<IPrincipal>) ListTools.toList(getDevice().listPrincipals(
				filter));
	}

	protected SignMePortalRegistrationActivity createRegistrationActivity() {
		SignMePortalRegistrationActivity registrationActivity = new SignMePortalRegistrationActivity();
		// The registration child gets a ForwardFailure callback targeting this activity, while the
		// sign child below gets a ForwardTermination one.
		registrationActivity.addTaskCallback(new ForwardFailure(this));
		try {
			registrationActivity.setSession(getSession());
			registrationActivity.setCallbackUriProvider(getCallbackUriProvider());
			registrationActivity.setCallbackState(getCallbackState());
			registrationActivity.setUsername(getUsername());
			// Passes the identity fetched here on to the child, presetting the child's cached
			// identity.
			registrationActivity.setIdentity(getIdentity());
			registrationActivity.enter();
			Log.debug("{} createRegistrationActivity finished", getLogLabel());
		} catch (Exception e) {
			String message = ExceptionTools
					.getMessage(SignMeTools.handleError(e));
			setMessage(Msg.getString(
					"SignMeRegistrationActivity.error.registrationFailed",
					message));
			Log.debug("{} createRegistrationActivity failed ({})",
					getLogLabel(), message);
		}
		return registrationActivity;
	}

	// True only when an identity exists and its verification state is set and not UNVERIFIED; a
	// null state gives false. Lookup errors are logged and also give false.
	protected Boolean createRegistrationConfirmed() {
		try {
			Person identity = getIdentity();
			if (identity == null) {
				return false;
			}
			IdentityVerificationState state = identity
					.getIdentityVerificationState();
			Log.debug("{} createRegistrationConfirmed result {}", getLogLabel(),
					state);
			return state != null
					&& !state.equals(IdentityVerificationState.UNVERIFIED);
		} catch (SecurityApplicationException e) {
			String message = ExceptionTools
					.getMessage(SignMeTools.handleError(e));
			Log.debug("{} createRegistrationConfirmed failed ({})", getLogLabel(), message);
		}
		return false;
	}

	/**
	 * Build the sign activity.
	 * <p>
	 * May be overridden.
	 * 
	 * @return A sign activity.
	 */
	protected SignMePortalSignActivity<?> createSignActivity() {
		SignMePortalSignActivity signActivity = new SignMePortalSignActivity();
		signActivity.addTaskCallback(new ForwardTermination(this));
		signActivity.setSession(getSession());
		signActivity.setCallbackUriProvider(getCallbackUriProvider());
		signActivity.setCallbackState(getCallbackState());
		signActivity.setPrincipal(getPrincipal());
		return signActivity;
	}

	protected SignMePortalVerificationActivity createVerificationActivity() {
		SignMePortalVerificationActivity verificationActivity = new SignMePortalVerificationActivity();
		verificationActivity.addTaskCallback(new ForwardFailure(this));
		try {
			// Without a chosen principal, the first listed principal of the device is taken;
			// setPrincipal then also sets the username and signer status used below.
			if (getPrincipal() == null) {
				setPrincipal(getCachedPrincipals().isEmpty() ? null
						: (SignMePrincipal) getCachedPrincipals().get(0));
			}
			verificationActivity.setSession(getSession());
			if (getIdentityVerificationType() != null) {
				verificationActivity
						.setIdentityVerificationType(getIdentityVerificationType().getName());
			}
			verificationActivity.setCallbackUriProvider(getCallbackUriProvider());
			verificationActivity.setCallbackState(getCallbackState());
			verificationActivity.setUsername(getUsername());
			// The signature level comes from the principal and is null when none was found.
			verificationActivity
					.setSignatureLevel(getPrincipal() == null ? null
							: getPrincipal().getSignatureLevel());
			// getSignerStatus may query the session, so its errors end up in the catch below.
			verificationActivity.setSignerStatus(getSignerStatus());
			verificationActivity.enter();
			Log.debug("{} createVerificationActivity finished", getLogLabel());
		} catch (Exception e) {
			String message = ExceptionTools
					.getMessage(SignMeTools.handleError(e));
			setMessage(Msg.getString(
					"SignMeVerificationActivity.error.verificationFailed",
					message));
			Log.debug("{} createVerificationActivity failed ({})",
					getLogLabel(), message);
		}
		return verificationActivity;
	}

	public IInteraction<Void, Void> enterConsentInteraction() {
		return getSignActivity().enterConsentInteraction();
	}

	public IInteraction<Void, Void> enterRegistrationInteraction() {
		ensureValid();
		final IInteraction<Void, Void> interaction = getRegistrationActivity()
				.enterRegistrationInteraction();
		// The returned interaction's stage completes only after synchronizeState has run, so
		// callers reading state afterwards see fresh values.
		return StagedInteraction.wrap(interaction, interaction.getStage()
				.whenComplete((v, e) -> {
					synchronizeState();
				}));
	}

	public IInteraction<Void, Void> enterVerificationInteraction() {
		ensureValid();
		IInteraction<Void, Void> interaction = getVerificationActivity()
				.enterIdentityVerificationInteraction();
		// Here the callback is attached to the child's stage and that same interaction is
		// returned, so synchronizeState runs when the stage completes.
		interaction.getStage().whenComplete((v, e) -> {
			synchronizeState();
		});
		return interaction;
	}

	public List<IPrincipal> getCachedPrincipals() {
		if (cachedPrincipals == null) {
			cachedPrincipals = createPrincipals();
		}
		return cachedPrincipals;
	}

	public String getConsentInteractionUrl() {
		return getSignActivity().getConsentInteractionUrl();
	}

	public SignMeDevice getDevice() {
		return device;
	}

	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	public SignMePrincipal getPrincipal() {
		return principal;
	}

	public SignMePortalRegistrationActivity<?> getRegistrationActivity() {
		if (registrationActivity == null) {
			registrationActivity = createRegistrationActivity();
		}
		return registrationActivity;
	}

	public String getRegistrationInteractionUrl() {
		return getRegistrationActivity().getRegistrationInteractionUrl();
	}

	public SignMeCommonRegistrationActivity.RegistrationProperties getRegistrationProperties() {
		return getRegistrationActivity().getProperties();
	}

	protected SignMePortalSignActivity<?> getSignActivity() {
		if (signActivity == null) {
			signActivity = createSignActivity();
		}
		return signActivity;
	}

	public SignMePortalVerificationActivity<?> getVerificationActivity() {
		if (verificationActivity == null) {
			verificationActivity = createVerificationActivity();
		}
		return verificationActivity;
	}

	public String getVerificationInteractionUrl() {
		return getVerificationActivity()
				.getIdentityVerificationInteractionUrl();
	}

	// May build and enter the registration child first.
	public boolean isRegistered() {
		return getRegistrationActivity().isDone();
	}

	public boolean isRegistrationConfirmed() {
		// Computed once and cached until resetCache, which setUsername, setDevice and
		// synchronizeState trigger.
		if (registrationConfirmed == null) {
			registrationConfirmed = createRegistrationConfirmed();
		}
		return registrationConfirmed;
	}

	public boolean isVerified() {
		return getVerificationActivity().isDone();
	}

	@Override
	protected void resetCache() {
		super.resetCache();
		Log.debug("{} resetCache", getLogLabel());
		cachedPrincipals = null;
		registrationConfirmed = null;
		// Existing children clear their own cached lookups too; children not yet built are left
		// alone.
		if (registrationActivity != null) {
			registrationActivity.resetCache();
		}
		if (verificationActivity != null) {
			verificationActivity.resetCache();
		}
		if (signActivity != null) {
			signActivity.resetCache();
		}
	}

	@Override
	protected void resetState() {
		super.resetState();
		Log.debug("{} resetState", getLogLabel());
		// Dropping the children makes them rebuild with the current session and user on next use.
		signActivity = null;
		registrationActivity = null;
		verificationActivity = null;
		resetCache();
	}

	public void setDevice(SignMeDevice device) {
		if (LangTools.equals(getDevice(), device)) {
			return;
		}
		this.device = device;
		// A changed device brings its partner session; a null device clears the session.
		setSession(device == null ? null : device.getPartnerSession());
		resetState();
	}

	public void setIdentityVerificationType(
			IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	public void setPrincipal(SignMePrincipal principal) {
		if (LangTools.equals(getPrincipal(), principal)) {
			return;
		}
		this.principal = principal;
		// Order matters: setUsername may clear the cached signer status, so the principal's status
		// is set afterwards and survives. Switching from user a to user b resets caches and
		// children, then stores b's status.
		setUsername(principal == null ? null : principal.getUsername());
		setSignerStatus(principal == null ? null : principal.getStatus());
		// The registration child is kept, but the sign and verification children are rebuilt for
		// the new principal.
		signActivity = null;
		verificationActivity = null;
	}

	/**
	 * Prepare a new signature operation in the sign activity.
	 * 
	 * @throws SecurityApplicationException
	 */
	public void signPrepare() throws SecurityApplicationException {
		getSignActivity().signPrepare();
	}

	public void signUpdate(final List<SignatureTask> signatureTasks)
			throws SecurityApplicationException {
		getSignActivity().signUpdate(signatureTasks);
	}

}
