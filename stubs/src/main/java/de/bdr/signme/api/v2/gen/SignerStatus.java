// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class SignerStatus.
package de.bdr.signme.api.v2.gen;

/**
 * What a signer still needs before signing is possible.
 */
public class SignerStatus {

	private boolean signingPossible;

	private boolean signerExisting;

	private boolean signerEmailAddressNeedsConfirmation;

	private boolean signerPasswordNeedsChangeOfInitPassword;

	private boolean signerNeedsIdentificationAndTokenCreation;

	private String activeIdentityVerficationProcessURL;

	public boolean isSigningPossible() {
		return signingPossible;
	}

	public void setSigningPossible(boolean signingPossible) {
		this.signingPossible = signingPossible;
	}

	public boolean isSignerExisting() {
		return signerExisting;
	}

	public void setSignerExisting(boolean signerExisting) {
		this.signerExisting = signerExisting;
	}

	public boolean isSignerEmailAddressNeedsConfirmation() {
		return signerEmailAddressNeedsConfirmation;
	}

	public void setSignerEmailAddressNeedsConfirmation(boolean signerEmailAddressNeedsConfirmation) {
		this.signerEmailAddressNeedsConfirmation = signerEmailAddressNeedsConfirmation;
	}

	public boolean isSignerPasswordNeedsChangeOfInitPassword() {
		return signerPasswordNeedsChangeOfInitPassword;
	}

	public void setSignerPasswordNeedsChangeOfInitPassword(boolean signerPasswordNeedsChangeOfInitPassword) {
		this.signerPasswordNeedsChangeOfInitPassword = signerPasswordNeedsChangeOfInitPassword;
	}

	public boolean isSignerNeedsIdentificationAndTokenCreation() {
		return signerNeedsIdentificationAndTokenCreation;
	}

	public void setSignerNeedsIdentificationAndTokenCreation(boolean signerNeedsIdentificationAndTokenCreation) {
		this.signerNeedsIdentificationAndTokenCreation = signerNeedsIdentificationAndTokenCreation;
	}

	public String getActiveIdentityVerficationProcessURL() {
		return activeIdentityVerficationProcessURL;
	}

	public void setActiveIdentityVerficationProcessURL(String activeIdentityVerficationProcessURL) {
		this.activeIdentityVerficationProcessURL = activeIdentityVerficationProcessURL;
	}
}
