// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class SignatureState.
package de.bdr.signme.api.v2.gen;

/**
 * State of one item of a signature process.
 */
public enum SignatureState {
	REQUESTED, OK, NOK_ERROR, NOK_TIMEOUT, CANCELLED
}
