package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdSelect extends de.obvara.security.smartcard.model.ICommand {
}
