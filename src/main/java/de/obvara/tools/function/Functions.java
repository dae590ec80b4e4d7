package de.obvara.tools.function;

import java.util.function.Function;

/**
 * Helpers to use functions that throw checked exceptions in streams.
 */
public class Functions {

	/**
	 * A function that may throw any exception.
	 */
	@FunctionalInterface
	public interface ThrowingFunction<T, R> {

		public R apply(T t) throws Exception;
	}

	/**
	 * A supplier that may throw any exception.
	 */
	@FunctionalInterface
	public interface ThrowingSupplier<R> {

		public R get() throws Exception;
	}

	/**
	 * @return a function applying <code>function</code> and, when it throws, returning the result of
	 *         the handler for the exception
	 */
	public static <T, R> Function<T, R> tryCatch(ThrowingFunction<T, R> function, Function<Exception, R> handler) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				return handler.apply(e);
			}
		};
	}

	private Functions() {
	}
}
