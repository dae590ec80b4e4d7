/*
 * Command that builds the request APDU appending the given bytes as a new record.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * APPEND RECORD (INS E2).
 */
public interface ICmdAppendRecord extends ICommand {

	public RequestAPDU create(byte[] content);
}
