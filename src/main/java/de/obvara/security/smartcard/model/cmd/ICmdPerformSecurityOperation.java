package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdPerformSecurityOperation extends de.obvara.security.smartcard.model.ICommand {
}
