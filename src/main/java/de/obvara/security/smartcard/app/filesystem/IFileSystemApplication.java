/*
 * Declares operations on a card's file system, each addressing its target through a
 * CardFileSelector. Callers select DFs, EFs, the parent or the root, and may optionally ask for a
 * CardFileInfo. They read and update transparent content by offset, and read, append and update
 * records. Each read has a cached variant beside the plain one, and every operation declared with
 * a throws clause reports card failures as CardApplicationException.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Reads and writes the card's ISO 7816-4 file system. The "cached" variants keep the content
 * read once per connection.
 */
public interface IFileSystemApplication extends ICardApplication {

	public void appendRecord(CardFileSelector selector, byte[] content) throws CardApplicationException;

	public boolean isSelected(CardFileSelector selector);

	public byte[] readBinary(CardFileSelector selector) throws CardApplicationException;

	/**
	 * Reads into buffer from index start, with length bytes requested from offset in the file, and
	 * returns an int instead of a new array.
	 */
	public int readBinary(CardFileSelector selector, int offset, byte[] buffer, int start, int length)
			throws CardApplicationException;

	public byte[] readBinary(CardFileSelector selector, int offset, int length) throws CardApplicationException;

	public byte[] readBinaryCached(CardFileSelector selector) throws CardApplicationException;

	public byte[] readRecord(CardFileSelector selector, int recordNo) throws CardApplicationException;

	public byte[] readRecordCached(CardFileSelector selector, int recordNo) throws CardApplicationException;

	/**
	 * All records (at most <code>limit</code>, all when -1).
	 */
	public byte[][] readRecords(CardFileSelector selector, int limit) throws CardApplicationException;

	public byte[][] readRecordsCached(CardFileSelector selector, int limit) throws CardApplicationException;

	/**
	 * withInfo chooses whether a CardFileInfo is asked for along with the selection.
	 */
	public CardFileInfo selectDf(CardFileSelector selector, boolean withInfo) throws CardApplicationException;

	public CardFileInfo selectEf(CardFileSelector selector, boolean withInfo) throws CardApplicationException;

	public CardFileInfo selectParent(boolean withInfo) throws CardApplicationException;

	public CardFileInfo selectRoot(boolean withInfo) throws CardApplicationException;

	public void updateBinary(CardFileSelector selector, int offset, byte[] content, int start, int length)
			throws CardApplicationException;

	public void updateRecord(CardFileSelector selector, int recordNo, byte[] content)
			throws CardApplicationException;
}
