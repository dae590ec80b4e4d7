package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdReadRecord extends de.obvara.security.smartcard.model.ICommand {
}
