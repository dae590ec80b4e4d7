package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdCreate extends de.obvara.security.smartcard.model.ICommand {
}
