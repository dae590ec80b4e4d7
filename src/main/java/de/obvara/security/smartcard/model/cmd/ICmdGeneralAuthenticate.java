/*
 * Declares a command factory that wraps a caller-supplied data field into a GENERAL AUTHENTICATE
 * request APDU.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * GENERAL AUTHENTICATE (INS 86).
 */
public interface ICmdGeneralAuthenticate extends ICommand {

	public RequestAPDU create(byte[] data);
}
