package de.obvara.tr3110.common;

/**
 * The role of a certificate holder in a CHAT (the two highest bits of the discretionary
 * data): CVCA, domestic or foreign document verifier, or terminal.
 */
public enum TerminalRoleRole {
	/**
	 * Four constants for the four values of the two role bits.
	 */
	CVCA, DV_DOMESTIC, DV_FOREIGN, BASIC
}
