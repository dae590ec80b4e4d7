/*
 * Registers a new SignMe identity directly through the API session, built from the registration
 * properties and the username. doRegistration first runs validate. If validation passes, it sends
 * the request and marks the activity ok on success, or turns any exception into a
 * registration-failed message. In both cases it then resynchronizes so the identity is fetched
 * again.
 */
package de.obvara.security.device.signme.activity;

import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RegisterIdentity;
import de.bdr.signme.api.v2.gen.RegisterIdentityResponse;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class SignMeApiRegistrationActivity<P extends IActivity<?>> extends
		SignMeCommonRegistrationActivity<P> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignMeApiRegistrationActivity() {
		super();
	}

	public SignMeApiRegistrationActivity(P parent) {
		super(parent);
	}

	public void doRegistration() {
		Log.trace("{} doRegistration", getLogLabel());
		// When validation fails, no request is sent and the message set by validate stays for the
		// caller.
		if (validate()) {
			try {
				signMeRegisterIdentity();
				ok();
				Log.debug("{} doRegistration finished", getLogLabel());
			} catch (Exception e) {
				// SignMeTools.handleError maps the exception; its message text becomes the
				// argument of the localized registration-failed message.
				String message = ExceptionTools
						.getMessage(SignMeTools.handleError(e));
				setMessage(Msg.getString(
						"SignMeRegistrationActivity.error.registrationFailed",
						message));
				Log.debug("{} doRegistration failed ({})", getLogLabel(),
						message);
			}
			// Runs after success and after failure, so the next getIdentity call queries the
			// session again and can see a newly created identity.
			synchronizeState();
		} else {
			Log.debug("{} doRegistration validation failed {}", getLogLabel(),
					getMessage());
		}
	}

	protected RegisterIdentityResponse signMeRegisterIdentity()
			throws SignMeException {
		RegisterIdentity register = new RegisterIdentity();
		// The request combines the suppress-email flag with a Person built from the properties;
		// indoctrination is always set true and the preferred language is fixed to "de".
		register.setSuppressConfirmationEmail(isSuppressEmailConfirmation());
		Person person = new Person();
		register.setPerson(person);
		person.setFamilyNames(getProperties().getFamilynames());
		person.setGivenNames(getProperties().getGivennames());
		person.setEmailAddress(getProperties().getEmail());
		person.setMobilePhoneNumber(getProperties().getMobilePhoneNumber());
		person.setUsername(getUsername());
		person.setPasswd(getProperties().getPassword());
		person.setIndoctrination(true);
		person.setPreferredLanguage("de");
		return getSession().registerIdentity(register);
	}

	@Override
	protected boolean validate() {
		// Base checks run first. Then each required field is checked in turn, and only the first
		// missing one sets the message: an empty username together with an empty password reports
		// only the username.
		if (!super.validate()) {
			return false;
		}
		// more validations may be implemented in subclass
		if (StringTools.isEmpty(getUsername())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.usernameRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getPassword())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.passwordRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getFamilynames())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.familyNameRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getGivennames())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.givenNameRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getEmail())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.emailRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getMobilePhoneNumber())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.mobilePhoneRequired"));
			return false;
		}
		return true;
	}
}
