package de.obvara.tools.http.common;

/**
 * Helpers for HTTP header values.
 */
public class HttpTools {

	private HttpTools() {
	}

	/**
	 * The value of a parameter of a header value such as
	 * {@code text/html; charset="UTF-8"} (case-insensitive name, quotes removed), or the default
	 * when the header or the parameter is missing.
	 */
	public static String getHeaderParameter(String headerValue, String name, String defaultValue) {
		if (headerValue == null || name == null) {
			return defaultValue;
		}
		String[] parts = headerValue.split(";");
		// This starts at 1 because parts[0] is the value itself, e.g. "text/html".
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			int eq = part.indexOf('=');
			// Parts without '=' or with an empty name are skipped.
			if (eq <= 0) {
				continue;
			}
			if (part.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String value = part.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				// An empty value, quoted ("") or not, falls back to the default.
				return value.isEmpty() ? defaultValue : value;
			}
		}
		return defaultValue;
	}
}
