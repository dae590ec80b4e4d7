// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class RegisterIdentity.
package de.bdr.signme.api.v2.gen;

/**
 * Request to register a person.
 */
public class RegisterIdentity {

	private Person person;

	private boolean suppressConfirmationEmail;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public boolean isSuppressConfirmationEmail() {
		return suppressConfirmationEmail;
	}

	public void setSuppressConfirmationEmail(boolean suppressConfirmationEmail) {
		this.suppressConfirmationEmail = suppressConfirmationEmail;
	}
}
