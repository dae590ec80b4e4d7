/*
 * Keeps file handler settings and builds a new FileHandler from their current values on each
 * createHandler call, so later changes affect only handlers created afterwards. Defaults: append,
 * a single file, no size limit, and a null pattern, which the formatter replaces with its default.
 */
package de.obvara.tools.yalf.handler;

import java.io.File;

/**
 * The default {@link IFileHandlerFactory}.
 */
public class FileHandlerFactory implements IFileHandlerFactory {

	private boolean append = true;

	private int count = 1;

	private String filename;

	private long limit;

	private String pattern;

	@Override
	public IFileHandler createHandler() {
		// A file name must be set before the first handler is requested.
		if (filename == null) {
			throw new IllegalStateException("no log file name set"); //$NON-NLS-1$
		}
		return new FileHandler(new File(filename), pattern, append, count, limit);
	}

	@Override
	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public void setLimit(long limit) {
		this.limit = limit;
	}

	@Override
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
