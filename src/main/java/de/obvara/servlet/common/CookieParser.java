/*
 * Reads the whole header text and splits it into pairs at semicolons or commas that are not inside
 * double quotes. Each pair then becomes a cookie, or a $-attribute that applies to the cookie made
 * just before it. The last $Version seen is stamped on every cookie that follows it.
 */
package de.obvara.servlet.common;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

/**
 * Parses the value of a "Cookie" request header ({@code name=value; name2="value 2"}) into
 * cookies; the RFC 2109 attributes ($Version, $Path, $Domain) apply to the cookie before them.
 */
public class CookieParser {

	/**
	 * Example: the header $Version=1; a="x;y"; $Path=/p gives one cookie a with value x;y, version
	 * 1 and path /p, because the quoted semicolon does not split.
	 */
	public List<Cookie> parse(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[1024];
		int n;
		while ((n = reader.read(buffer)) >= 0) {
			sb.append(buffer, 0, n);
		}
		List<Cookie> result = new ArrayList<>();
		// Carries over to every later cookie until another $Version appears; a value that is not a
		// number sets it back to 0.
		int version = 0;
		Cookie last = null;
		for (String part : splitPairs(sb.toString())) {
			int eq = part.indexOf('=');
			String name = (eq < 0 ? part : part.substring(0, eq)).trim();
			String value = eq < 0 ? "" : unquote(part.substring(eq + 1).trim()); //$NON-NLS-1$
			// Two separators in a row give an empty name, and that pair is dropped.
			if (name.isEmpty()) {
				continue;
			}
			if (name.startsWith("$")) { //$NON-NLS-1$
				if ("$Version".equalsIgnoreCase(name)) { //$NON-NLS-1$
					try {
						version = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						version = 0;
					}
				} else if (last != null && "$Path".equalsIgnoreCase(name)) { //$NON-NLS-1$
					last.setPath(value);
				} else if (last != null && "$Domain".equalsIgnoreCase(name)) { //$NON-NLS-1$
					last.setDomain(value);
				}
				continue;
			}
			// When the Cookie constructor rejects the name, last is cleared so that a following
			// $Path or $Domain is not applied to the previous cookie.
			try {
				last = new Cookie(name, value);
				last.setVersion(version);
				result.add(last);
			} catch (IllegalArgumentException e) {
				// not a valid cookie name, skip
				last = null;
			}
		}
		return result;
	}

	private List<String> splitPairs(String header) {
		List<String> parts = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < header.length(); i++) {
			char c = header.charAt(i);
			// Each quote flips the quoted state, so separators between two quotes stay in the
			// current part; the quote characters are kept for unquote.
			if (c == '"') {
				quoted = !quoted;
			}
			if (!quoted && (c == ';' || c == ',')) {
				parts.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		// A trailing separator leaves the builder empty, so it adds no part.
		if (current.length() > 0) {
			parts.add(current.toString());
		}
		return parts;
	}

	private String unquote(String value) {
		// A value is stripped only when it is at least two characters long and both starts and
		// ends with a quote; a lone quote stays as it is.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
