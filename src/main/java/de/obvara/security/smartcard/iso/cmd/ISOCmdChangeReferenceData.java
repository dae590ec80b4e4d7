package de.obvara.security.smartcard.iso.cmd;

/**
 * TODO.
 */
public class ISOCmdChangeReferenceData extends de.obvara.security.smartcard.model.cmd.AbstractCmd implements de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData {
}
