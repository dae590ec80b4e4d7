/*
 * Base for SignMe registration activities. It owns one mutable set of registration properties
 * (names, email, mobile number, password) and the suppress-email-confirmation flag, which
 * subclasses fill and send. On execute it completes at once when the session already knows a
 * person under the username; otherwise it stays open for a subclass to register. validate accepts
 * everything here, and subclasses override it with field checks.
 */
package de.obvara.security.device.signme.activity;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;

/**
 * A SignMe user management registration.
 * 
 */
public abstract class SignMeCommonRegistrationActivity<P extends IActivity<?>>
		extends SignMeActivity<Void, P> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean suppressEmailConfirmation = false;

	/**
	 * Inner, non-static class, so each instance belongs to one activity; it only holds values and
	 * checks none of them.
	 */
	public class RegistrationProperties {

		private String familynames;
		private String givennames;
		private String mobilePhoneNumber;

		private String email;
		private String password;

		public String getEmail() {
			return email;
		}

		public String getFamilynames() {
			return familynames;
		}

		public String getGivennames() {
			return givennames;
		}

		public String getMobilePhoneNumber() {
			return mobilePhoneNumber;
		}

		public String getPassword() {
			return password;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setFamilynames(String familynames) {
			this.familynames = familynames;
		}

		public void setGivennames(String givennames) {
			this.givennames = givennames;
		}

		public void setMobilePhoneNumber(String mobilePhoneNumber) {
			this.mobilePhoneNumber = mobilePhoneNumber;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	/**
	 * Final: callers receive this same object from getProperties and fill it in place.
	 */
	private final RegistrationProperties properties = new RegistrationProperties();

	public SignMeCommonRegistrationActivity() {
		super();
	}

	public SignMeCommonRegistrationActivity(P parent) {
		super(parent);
	}

	@Override
	protected void execute() throws Exception {
		super.execute();
		try {
			// A null identity (no username, unknown user or an organization) leaves the activity
			// unfinished rather than failing it.
			if (getIdentity() != null) {
				ok();
				Log.debug("{} SignMeRegistrationActivity finished",
						getLogLabel());
			}
		} catch (Exception e) {
			// Lookup failures are converted to a message and not rethrown, so execute itself
			// completes normally.
			SecurityApplicationException ex = SignMeTools.handleError(e);
			setMessage(Msg.getString(
					"SignMeRegistrationActivity.error.registrationFailed",
					ExceptionTools.getMessage(ex)));
			Log.debug("{} SignMeRegistrationActivity failed ({})",
					getLogLabel(), getMessage());
		}
	}

	public RegistrationProperties getProperties() {
		return properties;
	}

	public boolean isSuppressEmailConfirmation() {
		return suppressEmailConfirmation;
	}

	public void setSuppressEmailConfirmation(boolean suppressEmailConfirmation) {
		this.suppressEmailConfirmation = suppressEmailConfirmation;
	}

	protected boolean validate() {
		return true;
	}
}
