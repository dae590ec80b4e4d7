package de.obvara.tools.number;

import java.io.IOException;

/**
 * Parses lists of integers and ranges: numbers separated by ',' or ';', a range written
 * "from-to" (inclusive).
 */
public class NumberParser {

	private NumberParser() {
	}

	/** The numbers of <code>text</code>; malformed text is an {@link IOException}. */
	public static NumberWrapper parseInteger(String text) throws IOException {
		if (text == null || text.trim().isEmpty()) {
			throw new IOException("no number given");
		}
		NumberWrapper result = new NumberWrapper();
		for (String part : text.split("[,;]")) {
			String p = part.trim();
			// An empty element between separators, as in "1,,2", is an error.
			if (p.isEmpty()) {
				throw new IOException("empty element in '" + text + "'");
			}
			// Searching from index 1 lets a leading minus be a sign: "-5" is one number, "-5--2"
			// the range -5 to -2.
			int dash = p.indexOf('-', 1);
			try {
				if (dash < 0) {
					long v = Long.parseLong(p);
					result.addRange(v, v);
				} else {
					result.addRange(Long.parseLong(p.substring(0, dash).trim()),
							Long.parseLong(p.substring(dash + 1).trim()));
				}
			} catch (NumberFormatException e) {
				throw new IOException("not a number or range: '" + p + "'", e);
			}
		}
		return result;
	}
}
