package de.obvara.security.smartcard.model.cmd;

/**
 * TODO.
 */
public abstract class AbstractCmd implements de.obvara.security.smartcard.model.ICommand {
}
