/*
 * Starts a SignMe registration for the configured user and exposes the returned process URL for
 * the user to open. enterRegistrationInteraction first validates the activity and returns a
 * completed interaction at once if the activity is already done. Otherwise it creates the
 * registration process, which getRegistrationProcess and getRegistrationInteractionUrl read
 * afterwards, so the URL stays null until that call has succeeded. When the caller completes the
 * interaction's future, state is synchronized and the activity is either marked ok or given a
 * failure message.
 */
package de.obvara.security.device.signme.activity;

import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.RegistrationProcess;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.SimpleInteraction;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.concurrent.CompletableFuture;

/**
 * This activity registers an user with SignMe.
 *
 */
public class SignMePortalRegistrationActivity<P extends IActivity<?>>
		extends SignMeCommonRegistrationActivity<P> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private RegistrationProcess registrationProcess;

	public SignMePortalRegistrationActivity() {
		super();
	}

	public SignMePortalRegistrationActivity(final P parent) {
		super(parent);
	}

	protected String createInteractionUrl(final String url) {
		String interactionUrl = url;
		String separator = interactionUrl.indexOf("?") >= 0 ? "&" : "?";
		interactionUrl += separator + "EMRO=true";
		return interactionUrl;
	}

	public IInteraction<Void, Void> enterRegistrationInteraction() {
		try {
			ensureValid();
			if (isDone()) {
				return SimpleInteraction.completed(null, null);
			}
			this.registrationProcess = signMeCreateRegistrationProcess();
			final CompletableFuture<Void> future = new CompletableFuture<Void>();
			final CompletableFuture<Void> nextFuture = future
					.whenComplete((v, e) -> {
						synchronizeState();
					})
					.thenAccept(v -> {
						Log.debug("{} registration interaction finished",
								getLogLabel());
						ok();
					}).exceptionally(e -> {
						final SecurityApplicationException ex = SignMeTools
								.handleError(e);
						final String message = ExceptionTools.getMessage(ex);
						Log.debug("{} registration interaction failed {}",
								getLogLabel(), message);
						setMessage(Msg.getString(
								"SignMeRegistrationActivity.error.registrationFailed",
								message));
						// Rethrowing keeps nextFuture exceptional, so whoever waits on it sees the
						// failure rather than a normal completion.
						throw SignMeTools.rethrowable(e);
					});
			return new SimpleInteraction<>(null, future, nextFuture);
		} catch (final Exception e) {
			final SecurityApplicationException ex = SignMeTools.handleError(e);
			setMessage(ExceptionTools.getMessage(ex));
			return SimpleInteraction.failed(null, ex);
		}
	}

	public String getRegistrationInteractionUrl() {
		if (getRegistrationProcess() == null) {
			return null;
		}
		String processURL = getRegistrationProcess()
				.getRegistrationProcessURL();
		return createInteractionUrl(processURL);
	}

	public RegistrationProcess getRegistrationProcess() {
		return registrationProcess;
	}

	protected RegistrationProcess signMeCreateRegistrationProcess()
			throws SecurityApplicationException {
		try {
			RedirectURLs redirectUrls = createRedirectUrls();
			Person person = new Person();
			//
			// normalize personal data for applicant person
			String familyNames = getProperties().getFamilynames();
			if (StringTools.isEmpty(familyNames)) {
				// A missing family or given name is replaced by fixed placeholder text, and a
				// missing email falls back to the username, so neither name reaches the service
				// empty.
				familyNames = "<Nachname>";
			}
			person.setFamilyNames(familyNames);
			String givenNames = getProperties().getGivennames();
			if (StringTools.isEmpty(givenNames)) {
				givenNames = "<Vorname>";
			}
			person.setGivenNames(givenNames);
			String email = getProperties().getEmail();
			if (StringTools.isEmpty(email)) {
				email = getUsername();
			}
			person.setEmailAddress(email);
			return getSession().createRegistrationProcess(redirectUrls, person);
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	@Override
	protected boolean validate() {
		return super.validate();
	}

}
