package de.obvara.tools.stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes into a temporary file beside the target and replaces the target with it on close, so
 * readers never see a half written target. If writing fails, the temporary file is removed.
 */
public class TempFileOutputStream extends FilterOutputStream {

	private final File target;

	private final File temp;

	private boolean closed;

	private boolean failed;

	public TempFileOutputStream(File target, String prefix, String suffix) throws IOException {
		this(target, createTemp(target, prefix, suffix));
	}

	private TempFileOutputStream(File target, File temp) throws IOException {
		super(new FileOutputStream(temp));
		this.target = target;
		this.temp = temp;
	}

	private static File createTemp(File target, String prefix, String suffix) throws IOException {
		// Made absolute first so a bare file name still has a parent; the temp file lies in the
		// target's directory, which lets the move be a rename.
		File dir = target.getAbsoluteFile().getParentFile();
		return File.createTempFile(prefix, suffix, dir);
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		// Set before closing, so a second call, even after a failed close, does nothing.
		closed = true;
		try {
			super.close();
		} catch (IOException e) {
			failed = true;
			throw e;
		} finally {
			// After a failed write or close the partial temp file is deleted.
			if (failed) {
				temp.delete();
			}
		}
		try {
			// Atomic where the file system allows it; otherwise the fallback replaces the target
			// without that guarantee.
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			// Passes the whole array on; FilterOutputStream would write it byte by byte.
			out.write(b, off, len);
		} catch (IOException e) {
			// Recorded so close deletes the temp file.
			failed = true;
			throw e;
		}
	}

	@Override
	public void write(int b) throws IOException {
		try {
			out.write(b);
		} catch (IOException e) {
			failed = true;
			throw e;
		}
	}

	/** The stream written to. */
	protected OutputStream getOut() {
		return out;
	}
}
