package de.obvara.tools.function;

import java.util.function.Function;
import java.util.function.Supplier;

import de.obvara.tools.function.Functions.ThrowingFunction;
import de.obvara.tools.function.Functions.ThrowingSupplier;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Error strategies for functions throwing checked exceptions: rethrow them unchecked or log them
 * and fall back.
 */
public class OnError {

	/**
	 * The unchecked exception wrapping a checked one thrown inside a function.
	 */
	public static class WrappedException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public WrappedException(Exception cause) {
			super(cause.getMessage(), cause);
		}
	}

	/**
	 * @return a function that logs an exception of <code>function</code> (as warning) and returns
	 *         the fallback's value instead
	 */
	public static <T, R> Function<T, R> log(ThrowingFunction<T, R> function, ILogger log, Supplier<R> fallback) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				// Logged as "null" when the exception has no message.
				log.log(Level.WARN, String.valueOf(e.getMessage()), e);
				return fallback.get();
			}
		};
	}

	/**
	 * @return a function rethrowing checked exceptions of <code>function</code> wrapped in a
	 *         {@link WrappedException} (runtime exceptions pass unchanged)
	 */
	public static <T, R> Function<T, R> rethrow(ThrowingFunction<T, R> function) {
		return t -> {
			try {
				return function.apply(t);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new WrappedException(e);
			}
		};
	}

	/**
	 * @return a supplier rethrowing checked exceptions of <code>supplier</code> wrapped in a
	 *         {@link WrappedException}
	 */
	public static <R> Supplier<R> rethrow(ThrowingSupplier<R> supplier) {
		return () -> {
			try {
				return supplier.get();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new WrappedException(e);
			}
		};
	}

	private OnError() {
	}
}
