// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class Person.
package de.bdr.signme.api.v2.gen;

/**
 * A person registered with the sign-me service.
 */
public class Person {

	private String username;

	private String passwd;

	private String familyNames;

	private String givenNames;

	private String emailAddress;

	private String mobilePhoneNumber;

	private boolean indoctrination;

	private String preferredLanguage;

	private IdentityVerificationState identityVerificationState;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getFamilyNames() {
		return familyNames;
	}

	public void setFamilyNames(String familyNames) {
		this.familyNames = familyNames;
	}

	public String getGivenNames() {
		return givenNames;
	}

	public void setGivenNames(String givenNames) {
		this.givenNames = givenNames;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public boolean isIndoctrination() {
		return indoctrination;
	}

	public void setIndoctrination(boolean indoctrination) {
		this.indoctrination = indoctrination;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public IdentityVerificationState getIdentityVerificationState() {
		return identityVerificationState;
	}

	public void setIdentityVerificationState(IdentityVerificationState identityVerificationState) {
		this.identityVerificationState = identityVerificationState;
	}
}
