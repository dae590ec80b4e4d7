package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * What a SELECT tells about a card file (from its file control parameters).
 */
public interface CardFileInfo {

	public CardFileId getCardFile();

	/**
	 * The file control information as returned by the card.
	 */
	public TlvElement getElement();

	/**
	 * The size of a transparent file, -1 when unknown.
	 */
	public int getLength();

	/**
	 * Meaningful only for record files.
	 */
	public int getNumberOfRecords();

	/**
	 * For variable records this need not be the size of every record.
	 */
	public int getRecordSize();

	public boolean isCyclic();

	public boolean isDirectory();

	/**
	 * The file content is BER-TLV coded.
	 */
	public boolean isTlv();

	public boolean isTransparent();

	/**
	 * The records have variable size.
	 */
	public boolean isVariable();
}
