/*
 * Leaf element for a regular file; it only reports isFile as true, and its resolver comes from the
 * constructor or its parent.
 */
package de.obvara.directorysigner.filesystem;

import java.io.File;

public class FSFile extends FSElement implements IFSFile {

	public FSFile(File file) {
		super(file);
	}

	public FSFile(File file, IFileResolver resolver) {
		super(file, resolver);
	}

	public FSFile(File file, IFSDirectory parent) {
		super(file, parent);
	}

	@Override
	public boolean isFile() {
		return true;
	}

}
