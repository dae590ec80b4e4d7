package de.obvara.security.smartcard.app.filesystem;

/**
 * Selects a card file: by file id ({@link CardFileId}), by DF name ({@link CardFileName}), by
 * path ({@link CardFilePath}) or by a path below a named DF ({@link CardNamedPath}).
 */
public abstract class CardFileSelector {

	/**
	 * The file id of the selected file (the last component of a path).
	 */
	public abstract CardFileId getFileId();

	/**
	 * The DF name, or <code>null</code> when the file is not selected by name.
	 */
	public abstract CardFileName getFileName();

	/**
	 * The path of the file.
	 */
	public abstract CardFilePath getFilePath();

	/**
	 * The selector of the parent directory.
	 */
	public abstract CardFileSelector getParent();

	/**
	 * <code>true</code> when the selector starts at the root (MF) or at a named DF.
	 */
	public abstract boolean isAbsolute();

	/**
	 * <code>other</code> taken relative to this selector.
	 */
	public abstract CardFileSelector resolve(CardFileSelector other);
}
