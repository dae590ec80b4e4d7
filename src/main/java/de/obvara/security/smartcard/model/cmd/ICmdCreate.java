/*
 * Command that builds the request APDUs that create a directory, or a transparent file with a
 * given size and security attributes, each with optional file information.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.app.filesystem.CardFileId;

/**
 * CREATE FILE (INS E0).
 */
public interface ICmdCreate extends ICommand {

	public RequestAPDU createCreateDirectory(CardFileId fileId, boolean withInfo);

	public RequestAPDU createCreateFileTransparent(CardFileId fileId, boolean withInfo, int size, byte[] securityAttributes);
}
