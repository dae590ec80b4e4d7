/*
 * Wraps a java.io.File as a locator that supports writing, deletion, renaming, listing and random
 * access. Each read or random access records the file's modification time, and so does closing a
 * stream from getOutputStream. synch compares that time with the file's current one to set the
 * out-of-synch flag. With synchSynchronous set, isOutOfSynch runs synch itself, and children and
 * parents copy that setting. Equality and hashing use the canonical file, so different spellings
 * of one path compare equal.
 */
package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A locator for a file in the file system. It remembers the modification time seen on the last
 * read or write; {@link #synch()} marks it out of synch when the file changed since.
 */
public class FileLocator extends CommonLocator {

	private final File file;

	/**
	 * Stays zero until the file has been seen. synch ignores zero, so a locator never read or
	 * written does not report out of synch.
	 */
	private long lastModified;

	private boolean outOfSynch;

	private boolean synchSynchronous;

	public FileLocator(File file) {
		super();
		this.file = file;
	}

	public FileLocator(String path) {
		this(new File(path));
	}

	@Override
	public void delete() throws IOException {
		checkWritable();
		// Deleting a file that does not exist returns quietly; only a failed delete of an existing
		// file throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("can not delete '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FileLocator)) {
			return false;
		}
		// Canonical paths resolve "." and ".." and links, so "a/../b.txt" equals "b.txt" in the
		// same directory. hashCode uses the same form to stay consistent.
		return getCanonicalFile().equals(((FileLocator) obj).getCanonicalFile());
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	public File getCanonicalFile() {
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			// If the canonical path cannot be computed, the absolute path stands in, so equality
			// still works.
			return file.getAbsoluteFile();
		}
	}

	@Override
	public ILocator getChild(String name) {
		FileLocator child = new FileLocator(new File(file, name));
		child.setSynchSynchronous(synchSynchronous);
		return child;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getFullName() {
		return file.getPath();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// The time is recorded before the stream opens, so any later change shows on the next
		// synch.
		markSeen();
		return new FileInputStream(file);
	}

	@Override
	public long getLength() throws IOException {
		// File.length returns 0 for a missing file, which would look like an empty one, so a
		// missing file throws instead.
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file.length();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		checkWritable();
		// The absolute form gives a bare name such as "out.txt" a real parent instead of null.
		// Missing parent directories are created before the stream opens.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("could not create directory '" + parent + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new FileOutputStream(file) {
			@Override
			public void close() throws IOException {
				super.close();
				// The time is updated after the data is flushed by close, so this locator's own
				// write is not later seen as an outside change.
				lastModified = file.lastModified();
				outOfSynch = false;
			}
		};
	}

	@Override
	public ILocator getParent() {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent == null) {
			return null;
		}
		FileLocator result = new FileLocator(parent);
		result.setSynchSynchronous(synchSynchronous);
		return result;
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		markSeen();
		return new RandomAccessFile(file);
	}

	@Override
	public String getTypedName() {
		return file.getName();
	}

	@Override
	public String getType() {
		// A directory has no type even when its name contains a dot, e.g. "lib.d".
		if (file.isDirectory()) {
			return ""; //$NON-NLS-1$
		}
		return typeOf(file.getName());
	}

	@Override
	public int hashCode() {
		return getCanonicalFile().hashCode();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public synchronized boolean isOutOfSynch() {
		// In synchronous mode every query checks the file first. Otherwise the flag reflects only
		// the last explicit synch.
		if (synchSynchronous) {
			synch();
		}
		return outOfSynch;
	}

	@Override
	public boolean isReadOnly() {
		// The locator is also read-only when the existing file cannot be written. A missing file
		// counts as writable.
		return super.isReadOnly() || (file.exists() && !file.canWrite());
	}

	public boolean isSynchSynchronous() {
		return synchSynchronous;
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath() + " not found"); //$NON-NLS-1$
		}
		String[] names = file.list();
		// File.list returns null when the path is not a directory or cannot be read.
		if (names == null) {
			throw new IOException(file.getPath() + " not a directory"); //$NON-NLS-1$
		}
		List<ILocator> result = new ArrayList<ILocator>();
		for (String name : names) {
			// A null filter accepts every name, and each child inherits the synch mode through
			// getChild.
			if (filter == null || filter.accept(this, name)) {
				result.add(getChild(name));
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	protected void markSeen() {
		if (file.exists()) {
			lastModified = file.lastModified();
			outOfSynch = false;
		}
	}

	@Override
	public void rename(String newName) throws IOException {
		checkWritable();
		// The new name is resolved in the same directory. The file field is final, so this locator
		// still refers to the old path afterwards.
		File target = new File(file.getAbsoluteFile().getParentFile(), newName);
		if (!file.renameTo(target)) {
			throw new IOException("can not rename '" + file + "' to '" + newName + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public void setSynchSynchronous(boolean synchSynchronous) {
		this.synchSynchronous = synchSynchronous;
	}

	@Override
	public synchronized void synch() {
		// Example: a read at time T stores T, and an outside write moves the time to T2 ≠ T, so
		// the flag is set. Only a later read, random access or closed output stream clears it.
		if (lastModified != 0 && file.lastModified() != lastModified) {
			outOfSynch = true;
		}
	}

	@Override
	public String toString() {
		return file.toString();
	}

	@Override
	public URL toURL() {
		// A malformed file URL yields null, the same as having no URL.
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
