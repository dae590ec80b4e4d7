package de.obvara.tools.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Static helpers for exceptions and their cause chains.
 */
public class ExceptionTools {

	private ExceptionTools() {
	}

	/**
	 * The first exception of type <code>type</code> in the chain of <code>t</code>; if there is
	 * none, a new one of that type with the message of <code>t</code> and <code>t</code> as cause.
	 */
	public static <T extends Throwable> T createTypedFromChain(Throwable t, Class<T> type) {
		// A matching exception already in the chain is returned as it is, not wrapped.
		T found = getFromChain(t, type);
		if (found != null) {
			return found;
		}
		// With a null t, the new exception has neither message nor cause.
		String message = t == null ? null : getMessage(t);
		T created = instantiate(type, message, t);
		if (created == null) {
			// Reached when type has no public (String, Throwable), (String) or (Throwable)
			// constructor, or all of them fail.
			throw new IllegalArgumentException("can not create " + type.getName(), t);
		}
		return created;
	}

	/**
	 * Waits for <code>future</code> and returns its result; a failure of the computation is thrown
	 * again (unchecked ones as they are, checked ones in a {@link TunnelingException}).
	 */
	public static <T> T futureSimpleGet(Future<T> future) {
		try {
			return future.get();
		} catch (InterruptedException e) {
			// The interrupt flag is cleared when get throws, so it is set again for callers
			// further up.
			Thread.currentThread().interrupt();
			throw new TunnelingException(e);
		} catch (ExecutionException e) {
			// The computation's own failure is rethrown. The ExecutionException is kept only if it
			// has no cause.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new TunnelingException(cause);
		}
	}

	/** The first throwable in the cause chain of <code>t</code> (itself included) of <code>type</code>. */
	public static <T extends Throwable> T getFromChain(Throwable t, Class<T> type) {
		// The identity set ends the walk on a cyclic cause chain, which getCause would otherwise
		// follow forever.
		Map<Throwable, Boolean> seen = new IdentityHashMap<>();
		while (t != null && seen.put(t, Boolean.TRUE) == null) {
			if (type.isInstance(t)) {
				return type.cast(t);
			}
			t = t.getCause();
		}
		return null;
	}

	/**
	 * A message for display: the localized message of <code>t</code>, else of the first cause
	 * that has one, else the class name.
	 */
	public static String getMessage(Throwable t) {
		if (t == null) {
			return null;
		}
		Map<Throwable, Boolean> seen = new IdentityHashMap<>();
		Throwable current = t;
		while (current != null && seen.put(current, Boolean.TRUE) == null) {
			String message = current.getLocalizedMessage();
			// An empty message counts as none, so the search goes on to the causes.
			if (message != null && !message.isEmpty()) {
				return message;
			}
			current = current.getCause();
		}
		// The class name of t itself, not of its root.
		return t.getClass().getName();
	}

	/** The last throwable of the cause chain. */
	public static Throwable getRoot(Throwable t) {
		Map<Throwable, Boolean> seen = new IdentityHashMap<>();
		// Stops at the last throwable before a cycle repeats. A null t stays null.
		while (t != null && t.getCause() != null && seen.put(t, Boolean.TRUE) == null) {
			t = t.getCause();
		}
		return t;
	}

	/** The stack trace as printed by {@link Throwable#printStackTrace()}. */
	public static String getStackTraceString(Throwable t) {
		if (t == null) {
			// Returns an empty string, not null, for a null throwable.
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** <code>true</code> if the chain of <code>t</code> holds a <code>type</code>. */
	public static boolean isInChain(Throwable t, Class<? extends Throwable> type) {
		return getFromChain(t, type) != null;
	}

	/** <code>true</code> if the chain of <code>t</code> holds a {@link KnownReason}. */
	public static boolean isKnownReason(Throwable t) {
		return isInChain(t, KnownReason.class);
	}

	/**
	 * Removes the wrappers that only carry another exception (invocation, execution, undeclared,
	 * tunneling) and returns what they carry.
	 */
	public static Throwable unwrap(Throwable t) {
		// Only the four wrapper kinds are peeled; any other exception ends the loop, even if it
		// has a cause.
		while (t != null) {
			Throwable next = null;
			if (t instanceof InvocationTargetException) {
				next = ((InvocationTargetException) t).getTargetException();
			} else if (t instanceof UndeclaredThrowableException) {
				next = ((UndeclaredThrowableException) t).getUndeclaredThrowable();
			} else if (t instanceof ExecutionException || t instanceof TunnelingException) {
				next = t.getCause();
			}
			// A wrapper with no content, or one that carries itself, is returned as the result.
			if (next == null || next == t) {
				return t;
			}
			t = next;
		}
		return t;
	}

	private static <T extends Throwable> T instantiate(Class<T> type, String message, Throwable cause) {
		try {
			// Constructors are tried in order: (message, cause), then (message) plus initCause,
			// then (cause). The first that works wins.
			Constructor<T> c = type.getConstructor(String.class, Throwable.class);
			return c.newInstance(message, cause);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// try the next form
		}
		try {
			Constructor<T> c = type.getConstructor(String.class);
			T result = c.newInstance(message);
			if (cause != null) {
				// initCause throws if the constructor already set a cause. That exception is
				// caught and the (cause) form is tried.
				result.initCause(cause);
			}
			return result;
		} catch (ReflectiveOperationException | RuntimeException e) {
			// try the next form
		}
		try {
			Constructor<T> c = type.getConstructor(Throwable.class);
			return c.newInstance(cause);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}
}
