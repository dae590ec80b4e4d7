package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Static helpers for files and paths.
 */
public class FileTools {

	/** The name of the file that marks a locked directory. */
	public static final String LOCK_FILE_NAME = "directory.lock";

	/**
	 * An exclusive lock on a directory, held through a lock file inside it until
	 * {@link #release()}.
	 */
	public static class Lock {

		private final File file;

		private final RandomAccessFile raf;

		private final FileLock lock;

		protected Lock(File file, RandomAccessFile raf, FileLock lock) {
			this.file = file;
			this.raf = raf;
			this.lock = lock;
		}

		/** The lock file. */
		public File getFile() {
			return file;
		}

		/** Releases the lock and removes the lock file. */
		public void release() {
			// The lock is released before its channel is closed, and the lock file is removed last
			// so no one can lock a file about to vanish while it is still held here.
			try {
				lock.release();
			} catch (IOException e) {
				// released with the channel below
			}
			try {
				raf.close();
			} catch (IOException e) {
				// ignore
			}
			file.delete();
		}
	}

	private FileTools() {
	}

	/**
	 * Checks that <code>dir</code> is a directory, creating it (and its parents) if
	 * <code>create</code>, and that it is readable and writable as requested.
	 */
	public static void checkDirectory(File dir, boolean create, boolean readable, boolean writable)
			throws IOException {
		if (dir == null) {
			throw new IOException("no directory given");
		}
		if (!dir.exists()) {
			if (!create) {
				throw new IOException("directory '" + dir.getPath() + "' does not exist");
			}
			// mkdirs also fails when someone else created the directory meanwhile; the isDirectory
			// check accepts that case.
			if (!dir.mkdirs() && !dir.isDirectory()) {
				throw new IOException("directory '" + dir.getPath() + "' can not be created");
			}
		}
		if (!dir.isDirectory()) {
			throw new IOException("'" + dir.getPath() + "' is not a directory");
		}
		if (readable && !dir.canRead()) {
			throw new IOException("directory '" + dir.getPath() + "' is not readable");
		}
		if (writable && !dir.canWrite()) {
			throw new IOException("directory '" + dir.getPath() + "' is not writable");
		}
	}

	/** Copies <code>source</code> to <code>target</code>, replacing it. */
	public static void copyBinaryFile(File source, File target) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies the file or directory tree <code>source</code> to <code>target</code>. */
	public static void copyRecursively(File source, File target) throws IOException {
		if (source.isDirectory()) {
			if (!target.exists() && !target.mkdirs()) {
				throw new IOException("can not create '" + target + "'");
			}
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					copyRecursively(child, new File(target, child.getName()));
				}
			}
		} else {
			copyBinaryFile(source, target);
		}
	}

	/** Creates <code>file</code> empty (parents included), truncating an existing one. */
	public static void createEmptyFile(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.write(file.toPath(), new byte[0]);
	}

	/**
	 * A new empty file in the temp directory whose name is made of the base name and extension of
	 * <code>name</code> around a unique part; fails when the temp directory takes no file.
	 */
	public static File createTempFile(String name) throws IOException {
		try {
			// "report.pdf" gives prefix "report_" and suffix ".pdf"; without an extension the
			// suffix is null, which File.createTempFile turns into ".tmp".
			return TempTools.createTempFile(getBaseName(name) + "_",
					getExtension(name).isEmpty() ? null : "." + getExtension(name));
		} catch (java.io.UncheckedIOException e) {
			// Unwrapped so callers get the checked IOException they declare.
			throw e.getCause();
		}
	}

	/** Deletes a file or an empty directory; <code>true</code> if it is gone afterwards. */
	public static boolean delete(File file) {
		if (file == null) {
			return true;
		}
		// A file that did not exist to begin with also counts as deleted.
		return file.delete() || !file.exists();
	}

	/**
	 * Deletes the files in <code>dir</code> last modified more than <code>millis</code> ago, and
	 * with <code>recursive</code> also those in subdirectories (and directories left empty).
	 */
	public static void deleteAfter(File dir, long millis, boolean recursive) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		// millis is an age: 86400000 deletes what was last modified more than a day ago.
		long limit = System.currentTimeMillis() - millis;
		for (File child : children) {
			// Without recursive, subdirectories and their content are left alone.
			if (child.isDirectory()) {
				if (recursive) {
					deleteAfter(child, millis, true);
					String[] rest = child.list();
					// A directory is removed only once its own content is gone and it is itself
					// older than the limit.
					if (rest != null && rest.length == 0 && child.lastModified() < limit) {
						child.delete();
					}
				}
			} else if (child.lastModified() < limit) {
				child.delete();
			}
		}
	}

	/** Deletes a file or a whole directory tree; <code>true</code> if it is gone afterwards. */
	public static boolean deleteRecursivly(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		try (Stream<Path> walk = Files.walk(file.toPath())) {
			// Deeper paths come first, so children are deleted before their directories; single
			// failures are ignored and the result below tells whether all went.
			walk.sorted((a, b) -> b.getNameCount() - a.getNameCount()).forEach(p -> p.toFile().delete());
		} catch (IOException | java.io.UncheckedIOException e) {
			// what could be deleted is gone; the result tells the rest
		}
		return !file.exists();
	}

	/** The name of <code>file</code> without its extension. */
	public static String getBaseName(File file) {
		return getBaseName(file.getName());
	}

	/** The last path segment of <code>name</code> without its extension. */
	public static String getBaseName(String name) {
		String fileName = getFileName(name);
		int dot = fileName.lastIndexOf('.');
		// A leading dot is no extension: ".profile" stays ".profile", while "a.tar.gz" gives
		// "a.tar".
		return dot <= 0 ? fileName : fileName.substring(0, dot);
	}

	/** The extension of <code>file</code> (without dot), "" if none. */
	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	/** The extension of the last path segment of <code>name</code> (without dot), "" if none. */
	public static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		String fileName = getFileName(name);
		int dot = fileName.lastIndexOf('.');
		// "a.tar.gz" gives "gz", ".profile" and "name" give "".
		return dot <= 0 ? "" : fileName.substring(dot + 1);
	}

	/** The last segment of a path separated by '/' or '\'. */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Both separators count on every platform, so "a\\b/c.txt" gives "c.txt".
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return i < 0 ? path : path.substring(i + 1);
	}

	/** The path of <code>file</code> relative to the directory <code>base</code>. */
	public static String getPathRelativeTo(File file, File base) throws IOException {
		Path target = file.getCanonicalFile().toPath();
		Path from = base.getCanonicalFile().toPath();
		// Paths on different roots (e.g. other Windows drives) can not be relativized, so the
		// absolute canonical path is returned.
		if (target.getRoot() != null && !target.getRoot().equals(from.getRoot())) {
			return target.toString();
		}
		return from.relativize(target).toString();
	}

	/** <code>true</code> if another process or listener holds the lock of <code>dir</code>. */
	public static boolean isLocked(File dir) {
		File lockFile = new File(dir, LOCK_FILE_NAME);
		// Without a lock file the directory counts as unlocked.
		if (!lockFile.exists()) {
			return false;
		}
		try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); FileChannel channel = raf.getChannel()) {
			FileLock lock = channel.tryLock();
			if (lock == null) {
				return true;
			}
			lock.release();
			return false;
		} catch (OverlappingFileLockException e) {
			return true;
		} catch (IOException e) {
			return true;
		}
	}

	/** Locks <code>dir</code> through a lock file; fails if it is locked already. */
	public static Lock lock(File dir) {
		File lockFile = new File(dir, LOCK_FILE_NAME);
		RandomAccessFile raf = null;
		try {
			// Mode "rw" creates the lock file if it is missing.
			raf = new RandomAccessFile(lockFile, "rw");
			FileLock lock = raf.getChannel().tryLock();
			// null means another process holds the lock; the channel is closed so no handle stays
			// open.
			if (lock == null) {
				try {
					raf.close();
				} catch (IOException e1) {
					// ignore
				}
				throw new IllegalStateException("directory '" + dir + "' is locked");
			}
			return new Lock(lockFile, raf, lock);
		} catch (IOException | OverlappingFileLockException e) {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e1) {
					// ignore
				}
			}
			throw new IllegalStateException("directory '" + dir + "' can not be locked", e);
		}
	}

	/** Renames (moves) <code>source</code> to <code>target</code>, replacing it. */
	public static void renameFile(File source, File target) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * <code>path</code> resolved against <code>base</code> unless it is absolute; an empty path
	 * gives <code>base</code>.
	 */
	public static File resolvePath(File base, String path) {
		if (path == null || path.isEmpty()) {
			return base;
		}
		File file = new File(path);
		// Without a base a relative path is returned as it stands, relative to the working
		// directory.
		if (file.isAbsolute() || base == null) {
			return file;
		}
		return new File(base, path);
	}

	/** Reads the whole file. */
	public static byte[] toBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Reads the whole file as UTF-8 text. */
	public static String toString(File file) throws IOException {
		return new String(toBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * Trims whitespace, turns '/' and '\' into the platform separator and collapses repeated
	 * separators.
	 */
	public static String trimPath(String path) {
		if (path == null) {
			return null;
		}
		String s = path.trim();
		StringBuilder sb = new StringBuilder(s.length());
		char last = 0;
		// A leading separator is kept, so absolute paths stay absolute; with '/' as separator "
		// a//b\\c " becomes "a/b/c".
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '/' || c == '\\') {
				c = File.separatorChar;
				if (last == File.separatorChar) {
					continue;
				}
			}
			sb.append(c);
			last = c;
		}
		return sb.toString();
	}

	/** <code>path</code> without separators at its end. */
	public static String withoutTrailingSeparator(String path) {
		if (path == null) {
			return null;
		}
		int end = path.length();
		// "a/b//" gives "a/b"; a path made only of separators gives "".
		while (end > 0 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) {
			end--;
		}
		return path.substring(0, end);
	}

	/** Writes <code>data</code> to <code>file</code>, replacing its content. */
	public static void write(File file, byte[] data) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Files.write(file.toPath(), data);
	}

	/** Writes <code>text</code> as UTF-8 to <code>file</code>, replacing its content. */
	public static void write(File file, String text) throws IOException {
		// A null text writes an empty file.
		write(file, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
	}
}
