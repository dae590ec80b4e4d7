package de.obvara.tools.yalf.api;

/**
 * A logging level. Higher values are more severe; {@link #OFF} disables logging, {@link #ALL}
 * enables everything.
 */
public final class Level implements Comparable<Level> {

	public static final Level OFF = new Level("OFF", Integer.MAX_VALUE); //$NON-NLS-1$

	public static final Level SEVERE = new Level("SEVERE", 1000); //$NON-NLS-1$

	public static final Level WARN = new Level("WARN", 900); //$NON-NLS-1$

	public static final Level INFO = new Level("INFO", 800); //$NON-NLS-1$

	public static final Level DEBUG = new Level("DEBUG", 500); //$NON-NLS-1$

	public static final Level TRACE = new Level("TRACE", 300); //$NON-NLS-1$

	public static final Level ALL = new Level("ALL", Integer.MIN_VALUE); //$NON-NLS-1$

	/**
	 * The lookup order for parse; the names are unique, so the order does not change the result.
	 */
	private static final Level[] LEVELS = { OFF, SEVERE, WARN, INFO, DEBUG, TRACE, ALL };

	/**
	 * The level with the given name (case insensitive; "WARNING", "ERROR", "FINE" and "FINEST"
	 * are understood too) or null.
	 */
	public static Level parse(String name) {
		if (name == null) {
			return null;
		}
		// Locale.ROOT keeps case folding the same whatever the default locale, e.g. a Turkish
		// dotless i.
		String n = name.trim().toUpperCase(java.util.Locale.ROOT);
		for (Level level : LEVELS) {
			if (level.name.equals(n)) {
				return level;
			}
		}
		// Aliases taken from other logging schemes; FATAL, CONFIG and FINER are accepted as well.
		switch (n) {
		case "WARNING": //$NON-NLS-1$
			return WARN;
		case "ERROR": //$NON-NLS-1$
		case "FATAL": //$NON-NLS-1$
			return SEVERE;
		case "CONFIG": //$NON-NLS-1$
		case "FINE": //$NON-NLS-1$
			return DEBUG;
		case "FINER": //$NON-NLS-1$
		case "FINEST": //$NON-NLS-1$
			return TRACE;
		default:
			return null;
		}
	}

	private final String name;

	private final int value;

	private Level(String name, int value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public int compareTo(Level o) {
		// Orders by value only: OFF compares highest and ALL lowest.
		return Integer.compare(value, o.value);
	}

	public String getName() {
		return name;
	}

	public int intValue() {
		return value;
	}

	/**
	 * @return true if a record at this level passes a threshold of <code>threshold</code>
	 */
	public boolean isAtLeast(Level threshold) {
		// OFF on either side never passes, and ALL as threshold passes everything but OFF; with a
		// threshold of INFO (800), WARN (900) passes but DEBUG (500) does not.
		return threshold != OFF && this != OFF && value >= threshold.value;
	}

	@Override
	public String toString() {
		return name;
	}
}
