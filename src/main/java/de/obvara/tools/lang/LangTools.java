package de.obvara.tools.lang;

import java.util.Arrays;

/**
 * Static helpers for plain objects.
 */
public class LangTools {

	private LangTools() {
	}

	/** Null-safe equality; arrays are compared element by element. */
	public static boolean equals(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a.getClass().isArray() && b.getClass().isArray()) {
			// Wrapping both in one-element arrays lets deepEquals compare primitive and nested
			// arrays alike.
			return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
		}
		return a.equals(b);
	}
}
