package de.obvara.tools.string;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Converts configuration strings to typed values. The <code>as*Checked</code> and
 * <code>asArgs</code> variants report malformed input, the others fall back to a default.
 */
public class Converter {

	private Converter() {
	}

	/** Reads "key=value" pairs separated by ';' or ',' into an {@link IArgs}. */
	public static IArgs asArgs(String value) throws ConverterException {
		IArgs args = Args.create();
		for (Map.Entry<String, String> entry : parsePairs(value).entrySet()) {
			args.put(entry.getKey(), entry.getValue());
		}
		return args;
	}

	/**
	 * "true", "yes", "on", "1" are true, "false", "no", "off", "0" false (any case); anything else
	 * fails.
	 */
	public static boolean asBoolean(String value) throws ConverterException {
		// Null fails here too, unlike the variant with a default.
		Boolean b = parseBoolean(value);
		if (b == null) {
			throw new ConverterException("not a boolean: " + value);
		}
		return b.booleanValue();
	}

	/** As {@link #asBoolean(String)}, <code>defaultValue</code> for null or a value that is no boolean. */
	public static boolean asBoolean(String value, boolean defaultValue) {
		Boolean b = parseBoolean(value);
		return b == null ? defaultValue : b.booleanValue();
	}

	/** As {@link #asBoolean(String, boolean)}, but a value that is no boolean word fails. */
	public static boolean asBooleanChecked(String value, boolean defaultValue) throws ConverterException {
		// Blank counts as unset here, but a non-blank word that is no boolean still fails.
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		return asBoolean(value);
	}

	/** Numbers separated by commas, semicolons or blanks, optionally in brackets or braces. */
	public static float[] asFloatArray(Object value) {
		String[] parts = splitNumbers(value);
		if (parts == null) {
			return null;
		}
		float[] result = new float[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				// One malformed part makes the whole result null, never a partial array.
				result[i] = Float.parseFloat(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/** Integers separated by commas, semicolons or blanks, optionally in brackets or braces. */
	public static int[] asIntArray(Object value) {
		String[] parts = splitNumbers(value);
		if (parts == null) {
			return null;
		}
		int[] result = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				// Parsed as double and rounded half up: "2.5" gives 3, "-2.5" gives -2, "1e3"
				// gives 1000.
				result[i] = (int) Math.round(Double.parseDouble(parts[i]));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/** The integer value, <code>defaultValue</code> for null or malformed input. */
	public static int asInteger(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// Trimmed first, so " 42 " is 42; a decimal such as "4.2" gives the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Reads "key=value" pairs separated by ';' or ',' into a map (insertion order kept). */
	public static Map<Object, Object> asMap(String value) {
		// Keys and values are always strings; a bare key maps to "true".
		return new LinkedHashMap<Object, Object>(parsePairs(value));
	}

	/** The value itself, <code>defaultValue</code> for null. */
	public static String asString(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	private static Boolean parseBoolean(String value) {
		if (value == null) {
			return null;
		}
		String v = value.trim().toLowerCase();
		if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
			return Boolean.TRUE;
		}
		if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
			return Boolean.FALSE;
		}
		return null;
	}

	private static Map<String, String> parsePairs(String value) {
		Map<String, String> result = new LinkedHashMap<>();
		if (value == null) {
			return result;
		}
		// No escaping: a ';' or ',' inside a value splits it. "a=1;b;c=x=y" gives a=1, b=true,
		// c="x=y". A repeated key keeps its first position and takes the last value.
		for (String pair : value.split("[;,]")) {
			if (pair.trim().isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				result.put(pair.trim(), "true");
			} else {
				result.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return result;
	}

	private static String[] splitNumbers(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		// Brackets become blanks: "[1, 2; 3]" gives 1, 2, 3.
		s = s.replaceAll("[\\[\\]{}()]", " ").trim();
		List<String> parts = new ArrayList<>();
		for (String p : s.split("[,;\\s]+")) {
			// split yields an empty first part when s starts with a separator, as in ",1". Input
			// of brackets only, like "[]", gives an empty array, not null.
			if (!p.isEmpty()) {
				parts.add(p);
			}
		}
		return parts.toArray(new String[0]);
	}
}
