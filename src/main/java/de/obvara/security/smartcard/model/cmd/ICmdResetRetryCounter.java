package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdResetRetryCounter extends de.obvara.security.smartcard.model.ICommand {
}
