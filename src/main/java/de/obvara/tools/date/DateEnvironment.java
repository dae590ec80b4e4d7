package de.obvara.tools.date;

import java.util.Date;

/**
 * The program's notion of the current time. Normally the system clock; the system property
 * "obvara.date.offset" (milliseconds) or {@link #setOffset(long)} shifts it, e.g. to validate as
 * of another time.
 */
public class DateEnvironment {

	private static final DateEnvironment INSTANCE = new DateEnvironment();

	/** The shared environment. */
	public static DateEnvironment get() {
		return INSTANCE;
	}

	/**
	 * Read once when the class loads; a missing or unparsable property gives 0. For example,
	 * -86400000 makes now() one day behind the clock. Volatile, so setOffset is seen by all
	 * threads.
	 */
	private volatile long offset = Long.getLong("obvara.date.offset", 0L);

	protected DateEnvironment() {
	}

	public long getOffset() {
		return offset;
	}

	/** The current time. */
	public Date now() {
		return new Date(System.currentTimeMillis() + offset);
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
}
