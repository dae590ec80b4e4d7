package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdReadBinary extends de.obvara.security.smartcard.model.ICommand {
}
