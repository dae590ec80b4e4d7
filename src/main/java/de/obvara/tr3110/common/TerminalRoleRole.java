package de.obvara.tr3110.common;

/**
 * TODO.
 */
public class TerminalRoleRole {
}
