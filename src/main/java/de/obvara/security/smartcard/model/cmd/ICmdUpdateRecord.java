package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdUpdateRecord extends de.obvara.security.smartcard.model.ICommand {
}
