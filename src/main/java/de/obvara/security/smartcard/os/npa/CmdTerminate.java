package de.obvara.security.smartcard.os.npa;

/**
 * TODO.
 */
public class CmdTerminate extends de.obvara.security.smartcard.model.cmd.AbstractCmd implements de.obvara.security.smartcard.model.cmd.ICmdTerminate {
}
