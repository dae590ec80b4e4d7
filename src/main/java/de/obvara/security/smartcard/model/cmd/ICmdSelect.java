package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.card.ResponseAPDU;

/**
 * SELECT (INS A4).
 */
public interface ICmdSelect extends ICommand {

	/**
	 * The file info from a SELECT response (FCP), or <code>null</code>.
	 */
	public CardFileInfo createCardFileInfo(ResponseAPDU response);

	/**
	 * resultType is the P2 value from getResultType, so it decides whether FCP comes back.
	 */
	public RequestAPDU createSelectAny(CardFileId fileId, int resultType);

	public RequestAPDU createSelectChildDf(CardFileId fileId, int resultType);

	public RequestAPDU createSelectChildEf(CardFileId fileId, int resultType);

	/**
	 * fileName is the DF name rather than a file id.
	 */
	public RequestAPDU createSelectDfName(CardFileName fileName, int resultType);

	/**
	 * Selects the master file, the root of the card file system.
	 */
	public RequestAPDU createSelectMf(int resultType);

	public RequestAPDU createSelectParent(int resultType);

	/**
	 * P2 for the answer wanted: 04 (FCP) with info, 0C (none) without.
	 */
	public int getResultType(boolean withInfo);
}
