// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class IdentityVerificationProcess.
package de.bdr.signme.api.v2.gen;

/**
 * A started identity verification process and the URL of its web interaction.
 */
public class IdentityVerificationProcess {

	private String identityVerificationProcessURL;

	public String getIdentityVerificationProcessURL() {
		return identityVerificationProcessURL;
	}

	public void setIdentityVerificationProcessURL(String identityVerificationProcessURL) {
		this.identityVerificationProcessURL = identityVerificationProcessURL;
	}
}
