package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public interface ICmdChangeReferenceData extends de.obvara.security.smartcard.model.ICommand {
}
