// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class IdentityVerificationState.
package de.bdr.signme.api.v2.gen;

/**
 * Verification state of a person's identity.
 */
public enum IdentityVerificationState {
	UNVERIFIED, VERIFIED
}
