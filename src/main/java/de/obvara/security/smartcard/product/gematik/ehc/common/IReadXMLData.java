package de.obvara.security.smartcard.product.gematik.ehc.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Reads the compressed XML data of the electronic health card (EF.PD, EF.VD, EF.GVD): the
 * file, and the slots of its header holding length and offsets.
 */
public interface IReadXMLData extends ICardApplication {

	public String readContent() throws CardApplicationException;

	public void setFileSystemId(String id);

	/**
	 * Slot n is the 2-byte big-endian word at bytes 2n and 2n+1. It is used only while the offset
	 * start slot is negative.
	 */
	public void setLengthSlot(int slot);

	public void setOffsetEndSlot(int slot);

	/**
	 * A value of 0 or more switches reading to the start and end offset layout, which then needs
	 * the end slot as well.
	 */
	public void setOffsetStartSlot(int slot);
}
