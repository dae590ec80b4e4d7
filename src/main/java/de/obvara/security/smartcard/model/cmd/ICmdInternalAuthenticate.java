package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdInternalAuthenticate extends de.obvara.security.smartcard.model.ICommand {
}
