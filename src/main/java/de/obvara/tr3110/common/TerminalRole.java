package de.obvara.tr3110.common;

/**
 * The terminal type of a CHAT (TR-03110): inspection system, authentication terminal or
 * signature terminal.
 */
public enum TerminalRole {
	/**
	 * The constant order fixes the ordinals, so reordering changes any stored ordinal value.
	 */
	INSPECTION_SYSTEM, AUTHENTICATION_TERMINAL, SIGNATURE_TERMINAL, UNKNOWN
}
