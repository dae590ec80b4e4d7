/*
 * Declares a command factory that builds UPDATE RECORD requests replacing one numbered record of a
 * file with content.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.app.filesystem.CardFileId;

/**
 * UPDATE RECORD (INS DC).
 */
public interface ICmdUpdateRecord extends ICommand {

	public RequestAPDU create(CardFileId fileId, int recordNo, byte[] content);
}
