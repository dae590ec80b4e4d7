// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class TokenCapability.
package de.bdr.signme.api.v2.gen;

/**
 * What a token can sign.
 */
public enum TokenCapability {
	SIGNATURE_BASIC, SIGNATURE_ADVANCED, SIGNATURE_QUALIFIED
}
