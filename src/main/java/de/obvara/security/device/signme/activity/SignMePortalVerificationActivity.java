/*
 * Determines from the SignMe signer status whether the configured user can already sign and, if
 * not, what must happen next: email confirmation, or an identity verification done in a browser.
 * checkVerify turns a status into the inlinePossible and requiresEmailConfirmation flags plus a
 * user-facing message, and both execute and enterIdentityVerificationInteraction rely on it. The
 * interaction method either finishes immediately, when the user can already sign or no inline path
 * exists, or obtains a verification URL. That URL comes from an active process or from a new one
 * of the configured type. Completing the returned interaction synchronizes state and then marks
 * the activity ok or stores an error message.
 */
package de.obvara.security.device.signme.activity;

import de.bdr.signme.api.v2.gen.IdentityVerificationProcess;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.signme.common.IdentityVerificationType;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.SimpleInteraction;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.concurrent.CompletableFuture;

/**
 * This activity checks the verification state of an user and optionally
 * initiates the identity verification.
 *
 */
public class SignMePortalVerificationActivity<P extends IActivity<?>>
		extends SignMeActivity<Void, P> {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set by checkVerify; it is true only when the user can continue with an identity verification
	 * in the browser, which enterIdentityVerificationInteraction requires before offering a URL.
	 */
	private boolean inlinePossible = false;

	/**
	 * Set by checkVerify; it is true only when the signer exists but its email address still
	 * awaits confirmation.
	 */
	private boolean requiresEmailConfirmation = false;

	/**
	 * Filled by enterIdentityVerificationInteraction and null until that method reaches the URL
	 * step.
	 */
	private String identityVerificationInteractionUrl;

	private String identityVerificationType = IdentityVerificationType.WEB_FT_IDENT_4EYE
			.getName();

	public SignMePortalVerificationActivity() {
		super();
	}

	public SignMePortalVerificationActivity(final P parent) {
		super(parent);
	}

	/**
	 * Check the SignerStatus and setup subsequent actions like email
	 * confirmation or an identity verification process to be run to allow the
	 * user to create signatures.
	 *
	 * @param signerStatus
	 */
	protected void checkVerify(final SignerStatus signerStatus) {
		// The branches are tested in order and the first match wins, so a status with signing
		// possible yields the finished message even if other flags are also set; every branch of
		// the if chain assigns both flags.
		String verifyMessage;
		try {
			if (signerStatus == null) {
				this.inlinePossible = false;
				this.requiresEmailConfirmation = false;
				verifyMessage = Msg.getString(
						"SignMeVerificationActivity.signerNotExisting.label");
			} else {
				if (signerStatus.isSigningPossible()) {
					// verification already passed?
					this.inlinePossible = false;
					this.requiresEmailConfirmation = false;
					verifyMessage = Msg.getString(
							"SignMeVerificationActivity.verificationFinished");
				} else if (!signerStatus.isSignerExisting()) {
					// requested user is not already registered?
					this.inlinePossible = false;
					this.requiresEmailConfirmation = false;
					verifyMessage = Msg.getString(
							"SignMeVerificationActivity.signerNotExisting.label");
				} else if (signerStatus.isSignerEmailAddressNeedsConfirmation()) {
					// user registered but did not yet verify email address used
					// with account?
					this.inlinePossible = false;
					this.requiresEmailConfirmation = true;
					verifyMessage = Msg.getString(
							"SignMeVerificationActivity.signerEmailAddressNeedsConfirmation.label");
				} else if (signerStatus.getActiveIdentityVerficationProcessURL() != null) {
					// an identity verification process already exists for the signer?
					this.inlinePossible = true;
					this.requiresEmailConfirmation = false;
					verifyMessage = Msg.getString(
							"SignMeVerificationActivity.activeIdentityVerficationProcessURL.label");
				} else if (signerStatus.isSignerNeedsIdentificationAndTokenCreation()) {
					this.inlinePossible = true;
					this.requiresEmailConfirmation = false;
					verifyMessage = Msg.getString(
							"SignMeVerificationActivity.signerNeedsIdentificationAndTokenCreation.label");
				} else {
					this.inlinePossible = false;
					this.requiresEmailConfirmation = false;
					verifyMessage = Msg.getString(
							"SignMeVerificationActivity.signingNotPossibleOther.label");
				}
			}
		} catch (Exception e) {
			this.inlinePossible = false;
			// A failure while reading the status becomes the message instead of propagating, so
			// setMessage is reached in every case.
			verifyMessage = ExceptionTools.getMessage(SignMeTools.handleError(e));
		}
		setMessage(verifyMessage);
		Log.debug("{} checkVerify ({})", getLogLabel(), getMessage());
	}

	public IInteraction<Void, Void> enterIdentityVerificationInteraction() {
		try {
			ensureValid();
			if (isDone()) {
				return SimpleInteraction.completed(null, null);
			}
			final SignerStatus signerStatus = getSignerStatus();
			checkVerify(signerStatus);
			// checkVerify has already set the message, so the failed interaction reuses it as its
			// error text.
			if (signerStatus == null) {
				return SimpleInteraction.failed(null,
						new RuntimeException(getMessage()));
			}
			// The user can already sign, so no browser step is needed and the activity completes
			// at once with its current result.
			if (signerStatus.isSigningPossible()) {
				// verification already passed
				synchronizeState();
				ok();
				return SimpleInteraction.completed(get(), null);
			}
			// This covers email confirmation, unregistered signers and other blocked states; the
			// message from checkVerify explains the reason.
			if (!isInlinePossible()) {
				synchronizeState();
				return SimpleInteraction.failed(null,
						new RuntimeException(getMessage()));
			}
			this.identityVerificationInteractionUrl = signerStatus == null
					? null
					: signerStatus.getActiveIdentityVerficationProcessURL();
			// An active verification process is reused; a new process of the configured type is
			// created only when the status offers no URL.
			if (StringTools.isEmpty(identityVerificationInteractionUrl)) {
				IdentityVerificationProcess createIdentityVerificationProcess = signMeCreateIdentityVerificationProcess();
				this.identityVerificationInteractionUrl = createIdentityVerificationProcess
						.getIdentityVerificationProcessURL();
			}
			final CompletableFuture<Void> future = new CompletableFuture<Void>();
			// The completion chain matches the registration interaction: state is synchronized on
			// any outcome, success calls ok, and failure stores a localized message and is
			// rethrown so nextFuture stays exceptional.
			final CompletableFuture<Void> nextFuture = future
					.whenComplete((v, e) -> {
						synchronizeState();
					})
					.thenAccept(v -> {
						Log.debug("{} verification interaction finished",
								getLogLabel());
						ok();
					}).exceptionally(e -> {
						final SecurityApplicationException ex = SignMeTools
								.handleError(e);
						final String message = ExceptionTools.getMessage(ex);
						Log.debug("{} verification interaction failed {}",
								getLogLabel(), message);
						setMessage(Msg.getString(
								"SignMeVerificationActivity.error.verificationFailed",
								message));
						throw SignMeTools.rethrowable(e);
					});
			return new SimpleInteraction<>(null, future, nextFuture);
		} catch (final Exception e) {
			final SecurityApplicationException ex = SignMeTools.handleError(e);
			setMessage(ExceptionTools.getMessage(ex));
			return SimpleInteraction.failed(null, ex);
		}
	}

	/**
	 * This is the non-interactive check: it calls ok only when signing is already possible;
	 * otherwise checkVerify records the flags and the message, and ok is not called here.
	 */
	@Override
	protected void execute() throws Exception {
		super.execute();
		try {

			SignerStatus signerStatus = getSignerStatus();
			if (signerStatus != null && signerStatus.isSigningPossible()) {
				setMessage(Msg.getString(
						"SignMeVerificationActivity.verificationFinished"));
				ok();
			} else {
				checkVerify(signerStatus);
			}

		} catch (Exception e) {
			// Errors are not rethrown; they only produce the localized failure message.
			SecurityApplicationException ex = SignMeTools.handleError(e);
			setMessage(Msg.getString(
					"SignMeVerificationActivity.error.verificationFailed",
					ExceptionTools.getMessage(ex)));
		}
	}

	public String getIdentityVerificationInteractionUrl() {
		return createInteractionUrlWithUser(identityVerificationInteractionUrl);
	}

	public String getIdentityVerificationType() {
		return identityVerificationType;
	}

	public boolean isInlinePossible() {
		return inlinePossible;
	}

	/**
	 * @return the requiresEmailConfirmation
	 */
	public boolean isRequiresEmailConfirmation() {
		return requiresEmailConfirmation;
	}

	/**
	 * Set the requested identity verification type. If not specified,
	 * {@link IdentityVerificationType#WEB_FT_IDENT_4EYE} is requested.
	 * 
	 * @param identityVerificationType
	 */
	public void setIdentityVerificationType(
			final String identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	/**
	 * Uses the type given to setIdentityVerificationType, or the field's default, together with
	 * the username and the redirect URLs.
	 */
	protected IdentityVerificationProcess signMeCreateIdentityVerificationProcess()
			throws SecurityApplicationException {
		try {
			RedirectURLs redirectURLs = createRedirectUrls();
			return getSession().createIdentityVerificationProcess(
					getIdentityVerificationType(),
					getUsername(), redirectURLs);
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}
}
