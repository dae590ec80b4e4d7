package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.app.filesystem.CardFileId;

/**
 * READ BINARY (INS B0).
 */
public interface ICmdReadBinary extends ICommand {

	/**
	 * Reads <code>le</code> bytes (0: all) at <code>offset</code>; a short file id selects the
	 * file in the same command.
	 */
	public RequestAPDU create(CardFileId fileId, int offset, int le);
}
