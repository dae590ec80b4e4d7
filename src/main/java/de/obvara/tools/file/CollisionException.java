package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;

/**
 * A file can not be placed because its target exists already.
 */
public class CollisionException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the message so handlers can report or resolve the colliding target directly.
	 */
	private final File file;

	public CollisionException(File file) {
		super("file '" + file + "' exists");
		this.file = file;
	}

	/** The target that exists. */
	public File getFile() {
		return file;
	}
}
