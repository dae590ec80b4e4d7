package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdVerify extends de.obvara.security.smartcard.model.ICommand {
}
