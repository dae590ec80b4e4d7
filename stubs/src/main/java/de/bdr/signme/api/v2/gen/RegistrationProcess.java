// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class RegistrationProcess.
package de.bdr.signme.api.v2.gen;

/**
 * A started registration process and the URL of its web interaction.
 */
public class RegistrationProcess {

	private String registrationProcessURL;

	public String getRegistrationProcessURL() {
		return registrationProcessURL;
	}

	public void setRegistrationProcessURL(String registrationProcessURL) {
		this.registrationProcessURL = registrationProcessURL;
	}
}
