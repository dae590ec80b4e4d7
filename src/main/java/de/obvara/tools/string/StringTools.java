package de.obvara.tools.string;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for strings: emptiness checks, safe conversion, trimming, joining and splitting
 * of command lines.
 */
public class StringTools {

	/** The platform line separator. */
	public static final String LS = System.lineSeparator();

	private StringTools() {
	}

	/**
	 * Splits forcefully into chunks of at most <code>length</code> characters joined by
	 * <code>separator</code>.
	 */
	public static String breakForced(String value, int length, String separator) {
		// A length of zero or less, or a value that already fits, is returned unchanged.
		// "abcdefg", 3, "-" gives "abc-def-g".
		if (value == null || length <= 0 || value.length() <= length) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i += length) {
			if (i > 0) {
				sb.append(separator);
			}
			// The last chunk may be shorter; no separator follows it.
			sb.append(value, i, Math.min(value.length(), i + length));
		}
		return sb.toString();
	}

	/** The first <code>count</code> characters of <code>value</code> (all of it if shorter). */
	public static String getLeading(String value, int count) {
		if (value == null) {
			return null;
		}
		// count must not be negative unless value is null, or substring throws.
		return value.length() <= count ? value : value.substring(0, count);
	}

	/** <code>true</code> if <code>value</code> is null or has length 0. */
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/** <code>true</code> if <code>value</code> is non-empty and consists of decimal digits only. */
	public static boolean isNumeric(String value) {
		if (isEmpty(value)) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			// Character.isDigit also accepts digits of other scripts, not only 0 to 9.
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Joins the non-null strings with <code>separator</code>. */
	public static String join(String[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String value : values) {
			if (value == null) {
				continue;
			}
			// Null entries add no separator: {"a", null, "b"} with "," gives "a,b". A null
			// separator joins without one.
			if (!first && separator != null) {
				sb.append(separator);
			}
			sb.append(value);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Splits a command line into its arguments: whitespace separates, double or single quotes group,
	 * a backslash escapes a quote inside double quotes.
	 */
	public static String[] parseCommandline(String commandline) {
		List<String> result = new ArrayList<>();
		if (commandline == null) {
			return new String[0];
		}
		// current is null between arguments; an opening quote creates it, so '' yields an empty
		// argument.
		StringBuilder current = null;
		char quote = 0;
		for (int i = 0; i < commandline.length(); i++) {
			char c = commandline.charAt(i);
			// Inside quotes whitespace and the other kind of quote are kept as they are.
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else if (c == '\\' && quote == '"' && i + 1 < commandline.length()
						&& (commandline.charAt(i + 1) == '"' || commandline.charAt(i + 1) == '\\')) {
					current.append(commandline.charAt(++i));
				} else {
					current.append(c);
				}
			} else if (Character.isWhitespace(c)) {
				if (current != null) {
					result.add(current.toString());
					current = null;
				}
			} else {
				if (current == null) {
					current = new StringBuilder();
				}
				// Quotes may start mid-word and join it: ab"c d" gives the single argument abc d.
				if (c == '"' || c == '\'') {
					quote = c;
				} else {
					current.append(c);
				}
			}
		}
		// An unclosed quote runs to the end and still yields its argument.
		if (current != null) {
			result.add(current.toString());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Appends <code>segment</code> to <code>path</code> with <code>separator</code> between them;
	 * an empty path yields the segment alone.
	 */
	public static String pathAppend(String path, String separator, String segment) {
		if (isEmpty(path)) {
			return segment;
		}
		if (isEmpty(segment)) {
			return path;
		}
		// Only the end of path is checked, so "a/" with "/b" gives "a//b".
		if (path.endsWith(separator)) {
			return path + segment;
		}
		return path + separator + segment;
	}

	/** <code>String.valueOf</code> that never fails: null gives "null", a failing toString its class. */
	public static String safeString(Object value) {
		if (value == null) {
			return "null";
		}
		try {
			return String.valueOf(value);
		} catch (RuntimeException e) {
			// Same shape as Object.toString, but with the identity hash so an overridden hashCode
			// can't fail as well.
			return value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
		}
	}

	/** Removes leading whitespace. */
	public static String trimLeft(String value) {
		if (value == null) {
			return null;
		}
		int i = 0;
		// Character.isWhitespace differs from String.trim: control characters such as '\0' stay.
		while (i < value.length() && Character.isWhitespace(value.charAt(i))) {
			i++;
		}
		return value.substring(i);
	}

	/** Removes trailing whitespace. */
	public static String trimRight(String value) {
		if (value == null) {
			return null;
		}
		int i = value.length();
		while (i > 0 && Character.isWhitespace(value.charAt(i - 1))) {
			i--;
		}
		return value.substring(0, i);
	}
}
