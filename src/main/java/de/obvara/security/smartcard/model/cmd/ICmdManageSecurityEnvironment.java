package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdManageSecurityEnvironment extends de.obvara.security.smartcard.model.ICommand {
}
