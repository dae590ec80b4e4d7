package de.obvara.tools.yalf.api;

/**
 * A named logger. Messages may contain "{}" placeholders that are replaced by the arguments in
 * turn; a {@link Throwable} as last argument is logged with its stack trace.
 */
public interface ILogger {

	public void addHandler(IHandler handler);

	public void debug(String message, Object... args);

	/**
	 * @return the level set for this logger, or the effective level inherited from its parent
	 */
	public Level getLevel();

	public String getName();

	/**
	 * For example, info("{} of {}", 3, 7) logs "3 of 7".
	 */
	public void info(String message, Object... args);

	/**
	 * Lets callers skip building costly arguments when the level is filtered out.
	 */
	public boolean isLoggable(Level level);

	public void log(Level level, String message);

	public void log(Level level, String message, Object... args);

	public void log(Level level, String message, Throwable t);

	public void removeHandler(IHandler handler);

	public void setLevel(Level level);

	public void severe(String message, Object... args);

	public void trace(String message, Object... args);

	public void warn(String message, Object... args);

}
