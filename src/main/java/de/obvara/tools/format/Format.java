package de.obvara.tools.format;

/**
 * Simple message formatting: each "{}" is replaced by the next argument.
 */
public class Format {

	private Format() {
	}

	/** <code>pattern</code> with its "{}" placeholders replaced by <code>args</code> in order. */
	public static String simple(String pattern, Object... args) {
		if (pattern == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(pattern.length() + 16);
		int argIndex = 0;
		int pos = 0;
		while (true) {
			int i = pattern.indexOf("{}", pos);
			// Placeholders without an argument stay as "{}" and extra arguments are ignored:
			// simple("{} of {}", 3) gives "3 of {}".
			if (i < 0 || args == null || argIndex >= args.length) {
				sb.append(pattern, pos, pattern.length());
				break;
			}
			// A null argument is written as "null".
			sb.append(pattern, pos, i).append(String.valueOf(args[argIndex++]));
			pos = i + 2;
		}
		return sb.toString();
	}
}
