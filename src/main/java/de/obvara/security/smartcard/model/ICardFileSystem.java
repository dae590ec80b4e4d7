package de.obvara.security.smartcard.model;

/**
 * The file system description of a card info.
 */
public interface ICardFileSystem {

	/**
	 * CiFileSystem creates this root as the MF with file id 3F00.
	 */
	public ICardFile getRoot();

	/**
	 * The file with id <code>id</code>, or <code>null</code>.
	 */
	public ICardFile lookupFile(String id);
}
