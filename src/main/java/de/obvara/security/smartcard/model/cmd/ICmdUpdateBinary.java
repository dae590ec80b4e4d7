package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdUpdateBinary extends de.obvara.security.smartcard.model.ICommand {
}
