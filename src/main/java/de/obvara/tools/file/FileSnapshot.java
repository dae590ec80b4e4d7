package de.obvara.tools.file;

import java.io.File;

/**
 * The state (existence, size, modification time) of a file at one moment, to tell later whether
 * it is still there and unchanged.
 */
public class FileSnapshot {

	private final File file;

	private final boolean existed;

	private final long length;

	private final long lastModified;

	public FileSnapshot(File file) {
		this.file = file;
		// For a file that does not exist, length and lastModified are 0, so isChanged later
		// reports any content that appeared since.
		this.existed = file.exists();
		this.length = file.length();
		this.lastModified = file.lastModified();
	}

	public File getFile() {
		return file;
	}

	/** <code>true</code> if the file exists and can be read now. */
	public boolean isAvailable() {
		return file.isFile() && file.canRead();
	}

	/** <code>true</code> if size or modification time differ from the snapshot. */
	public boolean isChanged() {
		// A file that is missing now reads as length 0 and time 0 and counts as changed unless it
		// was missing at the snapshot too.
		return file.length() != length || file.lastModified() != lastModified;
	}

	/** <code>true</code> if the file existed at the snapshot and is gone now. */
	public boolean isLost() {
		// A file that did not exist at the snapshot is never lost.
		return existed && !file.exists();
	}
}
