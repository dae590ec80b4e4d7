/*
 * Declares a command factory that builds READ RECORD requests for one numbered record of a file,
 * with le bytes expected.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.app.filesystem.CardFileId;

/**
 * READ RECORD (INS B2).
 */
public interface ICmdReadRecord extends ICommand {

	public RequestAPDU create(CardFileId fileId, int recordNo, int le);
}
