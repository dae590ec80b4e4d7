/*
 * Appends formatted records to one file in UTF-8. The writer is opened lazily on the first publish
 * and flushed after every record. Each instance adds itself to the static OPEN list on
 * construction and removes itself in close; LogTools.getLogFiles reads that list. Size counting
 * starts from the file's existing length and adds the characters of each record. Reaching the
 * limit closes the writer and shifts the files, so the next publish reopens a fresh base file.
 * IOExceptions are swallowed.
 */
package de.obvara.tools.yalf.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.obvara.tools.yalf.api.LogRecord;
import de.obvara.tools.yalf.common.PatternFormatter;

/**
 * Writes formatted records to a file (UTF-8). With a size limit and a count above 1 the file is
 * rotated to "name.1" ... "name.(count-1)".
 */
public class FileHandler implements IFileHandler {

	/**
	 * CopyOnWriteArrayList lets callers iterate getOpenHandlers while other threads construct or
	 * close handlers.
	 */
	private static final List<FileHandler> OPEN = new CopyOnWriteArrayList<>();

	public static List<FileHandler> getOpenHandlers() {
		return OPEN;
	}

	private final File file;

	private final PatternFormatter formatter;

	private final int count;

	private final long limit;

	private Writer writer;

	private long written;

	private boolean closed;

	public FileHandler(File file, String pattern, boolean append, int count, long limit) {
		this.file = file;
		this.formatter = new PatternFormatter(pattern);
		// A count below 1 is raised to 1, which turns rotation off.
		this.count = Math.max(1, count);
		this.limit = limit;
		// Without append, the old file is deleted at construction time, not at the first write.
		if (!append && file.exists()) {
			file.delete();
		}
		OPEN.add(this);
	}

	@Override
	public synchronized void close() {
		closed = true;
		OPEN.remove(this);
		closeWriter();
	}

	private void closeWriter() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				// ignore
			}
			writer = null;
		}
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public synchronized void publish(LogRecord record) {
		// Once closed, records are dropped; the writer is never reopened.
		if (closed) {
			return;
		}
		try {
			if (writer == null) {
				File parent = file.getAbsoluteFile().getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				// Starts from the current length so appended output counts toward the limit.
				written = file.length();
				writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
			}
			String text = formatter.format(record);
			writer.write(text);
			writer.flush();
			written += text.length();
			if (limit > 0 && count > 1 && written >= limit) {
				rotate();
			}
		} catch (IOException e) {
			// logging must not fail the caller
		}
	}

	private void rotate() {
		closeWriter();
		// For count 3: i=1 moves name.1 to name.2 (replacing the old name.2), then i=0 moves name
		// to name.1, so the oldest content is lost.
		for (int i = count - 2; i >= 0; i--) {
			File from = i == 0 ? file : new File(file.getPath() + "." + i); //$NON-NLS-1$
			File to = new File(file.getPath() + "." + (i + 1)); //$NON-NLS-1$
			if (from.exists()) {
				to.delete();
				from.renameTo(to);
			}
		}
		written = 0;
	}

	@Override
	public String toString() {
		return "FileHandler " + file; //$NON-NLS-1$
	}
}
