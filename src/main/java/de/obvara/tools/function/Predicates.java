package de.obvara.tools.function;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Common predicates.
 */
public class Predicates {

	/**
	 * @return a predicate accepting everything
	 */
	public static <T> Predicate<T> beTrue() {
		// Also accepts null.
		return t -> true;
	}

	/**
	 * @return a predicate accepting non null values
	 */
	public static <T> Predicate<T> isNotNull() {
		return Objects::nonNull;
	}

	private Predicates() {
	}
}
