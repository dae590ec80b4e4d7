package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdAppendRecord extends de.obvara.security.smartcard.model.ICommand {
}
