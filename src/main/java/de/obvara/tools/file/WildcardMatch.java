package de.obvara.tools.file;

/**
 * Matches names against patterns with '*' (any run of characters) and '?' (one character);
 * case is ignored unless switched off.
 */
public class WildcardMatch {

	private boolean ignoreCase = true;

	public WildcardMatch() {
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	/** <code>true</code> if the whole <code>value</code> matches <code>pattern</code>. */
	public boolean match(String pattern, String value) {
		if (pattern == null || value == null) {
			return false;
		}
		String p = ignoreCase ? pattern.toLowerCase() : pattern;
		String v = ignoreCase ? value.toLowerCase() : value;
		int pi = 0;
		int vi = 0;
		int star = -1;
		int mark = 0;
		// On a mismatch after a '*', the star takes one more character and matching starts again
		// behind it; "a*c" against "abbc" retries at each 'b' until the 'c' fits.
		while (vi < v.length()) {
			if (pi < p.length() && (p.charAt(pi) == '?' || p.charAt(pi) == v.charAt(vi))) {
				pi++;
				vi++;
			} else if (pi < p.length() && p.charAt(pi) == '*') {
				star = pi++;
				mark = vi;
			} else if (star >= 0) {
				pi = star + 1;
				vi = ++mark;
			} else {
				return false;
			}
		}
		// Trailing stars match nothing, so "abc*" matches "abc"; an empty pattern matches only an
		// empty value.
		while (pi < p.length() && p.charAt(pi) == '*') {
			pi++;
		}
		return pi == p.length();
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
}
