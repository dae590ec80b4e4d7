/*
 * Declares a command factory that builds UPDATE BINARY requests writing content into a file from a
 * byte offset onwards.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.app.filesystem.CardFileId;

/**
 * UPDATE BINARY (INS D6).
 */
public interface ICmdUpdateBinary extends ICommand {

	public RequestAPDU create(CardFileId fileId, int offset, byte[] content);
}
