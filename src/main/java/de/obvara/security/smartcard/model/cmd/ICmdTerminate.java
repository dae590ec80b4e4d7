package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdTerminate extends de.obvara.security.smartcard.model.ICommand {
}
