package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdGeneralAuthenticate extends de.obvara.security.smartcard.model.ICommand {
}
