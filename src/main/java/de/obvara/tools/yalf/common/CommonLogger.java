/*
 * A logger decides whether a call passes by comparing the call's level with its effective level.
 * It then formats the message, builds one LogRecord, and passes it up the parent chain to every
 * handler on the way. Levels and handler lists live per logger; the shared Yalf instance provides
 * the thread's MDC, which is copied into each record.
 */
package de.obvara.tools.yalf.common;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.obvara.tools.yalf.api.IHandler;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.LogRecord;
import de.obvara.tools.yalf.api.Yalf;

/**
 * The logger of {@link Yalf}: a node in the dot separated name hierarchy. A logger without a level
 * of its own uses its parent's; records go to the handlers of the logger and of all its ancestors.
 */
public class CommonLogger implements ILogger {

	/**
	 * Replace the "{}" placeholders of the message by the arguments in turn.
	 */
	public static String format(String message, Object[] args) {
		// With no arguments the message is returned untouched, braces included.
		if (message == null || args == null || args.length == 0) {
			return message;
		}
		StringBuilder sb = new StringBuilder(message.length() + 32);
		int argIndex = 0;
		int pos = 0;
		while (true) {
			int idx = message.indexOf("{}", pos); //$NON-NLS-1$
			if (idx < 0 || argIndex >= args.length) {
				break;
			}
			// A backslash before {} yields a literal {} and consumes no argument, e.g. a {} b \{}
			// c {} with 1 and 2 gives a 1 b {} c 2. Placeholders beyond the arguments stay as
			// written, and surplus arguments are ignored.
			if (idx > 0 && message.charAt(idx - 1) == '\\') {
				sb.append(message, pos, idx - 1).append("{}"); //$NON-NLS-1$
				pos = idx + 2;
				continue;
			}
			sb.append(message, pos, idx);
			sb.append(toString(args[argIndex++]));
			pos = idx + 2;
		}
		sb.append(message.substring(pos));
		return sb.toString();
	}

	private static String toString(Object o) {
		// Object arrays print their contents deeply and byte arrays element by element, instead of
		// the default type and hash text.
		if (o instanceof Object[]) {
			return java.util.Arrays.deepToString((Object[]) o);
		}
		if (o instanceof byte[]) {
			return java.util.Arrays.toString((byte[]) o);
		}
		return String.valueOf(o);
	}

	private final Yalf yalf;

	private final String name;

	private final CommonLogger parent;

	/**
	 * Null means no level of its own. It is volatile so that a setLevel on one thread is seen by
	 * log calls on other threads.
	 */
	private volatile Level level;

	/**
	 * Copy-on-write: publish iterates a snapshot, so handlers can be added or removed while
	 * records are being published.
	 */
	private final List<IHandler> handlers = new CopyOnWriteArrayList<>();

	public CommonLogger(Yalf yalf, String name, CommonLogger parent) {
		this.yalf = yalf;
		this.name = name;
		this.parent = parent;
	}

	@Override
	public void addHandler(IHandler handler) {
		if (handler != null) {
			handlers.add(handler);
		}
	}

	@Override
	public void debug(String message, Object... args) {
		log(Level.DEBUG, message, args);
	}

	@Override
	public Level getLevel() {
		Level l = level;
		if (l != null) {
			return l;
		}
		// Walks up to the nearest set level. A parentless logger without one reports INFO.
		return parent == null ? Level.INFO : parent.getLevel();
	}

	@Override
	public String getName() {
		return name;
	}

	public CommonLogger getParent() {
		return parent;
	}

	@Override
	public void info(String message, Object... args) {
		log(Level.INFO, message, args);
	}

	@Override
	public boolean isLoggable(Level l) {
		// Only this logger's effective level decides, e.g. with WARN (900) set, INFO (800) is
		// rejected. OFF on either side, or a null level, rejects the record.
		return l != null && l.isAtLeast(getLevel());
	}

	@Override
	public void log(Level l, String message) {
		if (isLoggable(l)) {
			publish(l, message, null);
		}
	}

	@Override
	public void log(Level l, String message, Object... args) {
		if (!isLoggable(l)) {
			return;
		}
		Throwable thrown = null;
		Object[] fmtArgs = args;
		// A trailing Throwable is split off as the record's thrown value, e.g. info with x {}, 5
		// and e gives the message x 5 with e attached.
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			thrown = (Throwable) args[args.length - 1];
			fmtArgs = java.util.Arrays.copyOf(args, args.length - 1);
		}
		publish(l, format(message, fmtArgs), thrown);
	}

	@Override
	public void log(Level l, String message, Throwable t) {
		if (isLoggable(l)) {
			publish(l, message, t);
		}
	}

	protected void publish(Level l, String message, Throwable t) {
		// One record, holding a copy of the MDC, is shared by all handlers of this logger and of
		// each ancestor up to the root, nearest first.
		LogRecord record = new LogRecord(name, l, message, t, new HashMap<>(yalf.getMDC()));
		for (CommonLogger current = this; current != null; current = current.parent) {
			for (IHandler handler : current.handlers) {
				try {
					handler.publish(record);
				} catch (RuntimeException e) {
					// a failing handler must not break the caller
				}
			}
		}
	}

	@Override
	public void removeHandler(IHandler handler) {
		handlers.remove(handler);
	}

	@Override
	public void setLevel(Level level) {
		this.level = level;
	}

	@Override
	public void severe(String message, Object... args) {
		log(Level.SEVERE, message, args);
	}

	@Override
	public String toString() {
		return "Logger " + name; //$NON-NLS-1$
	}

	@Override
	public void trace(String message, Object... args) {
		log(Level.TRACE, message, args);
	}

	@Override
	public void warn(String message, Object... args) {
		log(Level.WARN, message, args);
	}
}
