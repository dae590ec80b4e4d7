package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.List;

/**
 * A file of a card info file system description.
 */
public interface ICardFile {

	/**
	 * The selector reaching this file from the root.
	 */
	public CardFileSelector asSelector();

	/**
	 * The content type: "ber", "simple" (TLV flavours), or <code>null</code> for binary.
	 */
	public String getContent();

	public String getDescription();

	/**
	 * The file id (hex), or <code>null</code>.
	 */
	public String getFileId();

	/**
	 * The DF name (hex AID), or <code>null</code>.
	 */
	public String getFileName();

	public List<ICardFile> getFiles();

	/**
	 * The id that ICardFileSystem.lookupFile resolves; CiFileSystem gives its root the id "MF".
	 */
	public String getId();

	/**
	 * Display text; for CiFileSystem's root it is also "MF".
	 */
	public String getLabel();

	public ICardFile getParent();

	public boolean isDirectory();
}
