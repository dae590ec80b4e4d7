package de.obvara.security.smartcard.model;

/**
 * The file system of a configured card info: a tree of {@link CiFile} below the MF.
 */
public class CiFileSystem implements ICardFileSystem {

	private final CiFile root;

	public CiFileSystem() {
		// The root is always the MF with file id 3F00, and every lookup starts from it.
		root = new CiFile();
		root.setId("MF"); //$NON-NLS-1$
		root.setFileId("3F00"); //$NON-NLS-1$
		root.setLabel("MF"); //$NON-NLS-1$
	}

	@Override
	public ICardFile getRoot() {
		return root;
	}

	@Override
	public ICardFile lookupFile(String id) {
		return root.lookup(id);
	}
}
