package de.obvara.tools.yalf.handler;

/**
 * Creates {@link IFileHandler}s with the settings made (file name, pattern, append, count).
 */
public interface IFileHandlerFactory {

	/**
	 * Returns a new handler built from the settings made so far.
	 */
	public IFileHandler createHandler();

	public void setAppend(boolean append);

	/**
	 * The number of files to rotate through (1: a single file).
	 */
	public void setCount(int count);

	public void setFilename(String filename);

	/**
	 * The maximum size of one file in bytes before rotation (0: unlimited).
	 */
	public void setLimit(long limit);

	public void setPattern(String pattern);

}
