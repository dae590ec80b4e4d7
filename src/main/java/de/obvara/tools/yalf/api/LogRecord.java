/*
 * Snapshot of one log call. Besides the values passed in, the constructor records the current time
 * and the calling thread's name, so a record must be created on the thread that logs.
 */
package de.obvara.tools.yalf.api;

import java.util.Map;

/**
 * One logging event as handed to the {@link IHandler}s.
 */
public class LogRecord {

	private final String loggerName;

	private final Level level;

	private final String message;

	private final Throwable thrown;

	private final long millis;

	private final String threadName;

	/**
	 * Held as passed. CommonLogger hands in its own copy, so later MDC changes do not reach the
	 * record.
	 */
	private final Map<String, String> mdc;

	public LogRecord(String loggerName, Level level, String message, Throwable thrown,
			Map<String, String> mdc) {
		this.loggerName = loggerName;
		this.level = level;
		this.message = message;
		this.thrown = thrown;
		this.millis = System.currentTimeMillis();
		this.threadName = Thread.currentThread().getName();
		this.mdc = mdc;
	}

	public Level getLevel() {
		return level;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public Map<String, String> getMDC() {
		return mdc;
	}

	public String getMessage() {
		return message;
	}

	public long getMillis() {
		return millis;
	}

	public String getThreadName() {
		return threadName;
	}

	public Throwable getThrown() {
		return thrown;
	}
}
