package de.obvara.tools.message;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers for message bundles and messages.
 */
public class MessageTools {

	/**
	 * One bundle per base name, shared by all callers.
	 */
	private static final Map<String, IMessageBundle> BUNDLES = new ConcurrentHashMap<>();

	/**
	 * Create a message with a fixed text.
	 */
	public static IMessage createMessage(String code, String text) {
		return new Message(code, text, null);
	}

	/**
	 * Create a message with a fixed text (pattern) and arguments.
	 */
	public static IMessage createMessage(String code, String text, Object[] args) {
		return new Message(code, text, args);
	}

	/**
	 * Format a {@link MessageFormat} pattern; a pattern that does not parse is returned with the
	 * arguments appended.
	 */
	public static String format(String pattern, Object... args) {
		if (pattern == null) {
			return null;
		}
		// Without arguments the pattern is returned untouched, so quotes and braces are not
		// processed.
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return MessageFormat.format(pattern, args);
		} catch (IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder(pattern);
			for (Object arg : args) {
				sb.append(' ').append(arg);
			}
			return sb.toString();
		}
	}

	/**
	 * The message for the key (with the arguments) in the bundle of the package of the object (or
	 * class).
	 */
	public static IMessage getMessage(Object object, String key, Object... args) {
		// A Class selects its own package; any other object selects the package of its runtime
		// class.
		Class<?> clazz = object instanceof Class ? (Class<?>) object : object.getClass();
		return getMessageBundle(clazz).getMessage(key, args);
	}

	/**
	 * The bundle of the package of the class (resource "messages" in the package).
	 */
	public static IMessageBundle getMessageBundle(Class<?> clazz) {
		// Classes without a package name use the top-level resource "messages".
		String pkg = clazz.getPackage() == null ? "" : clazz.getPackage().getName(); //$NON-NLS-1$
		String baseName = pkg.isEmpty() ? "messages" : pkg + ".messages"; //$NON-NLS-1$ //$NON-NLS-2$
		// The first class asking for a base name supplies the class loader for all later users of
		// it.
		return BUNDLES.computeIfAbsent(baseName, n -> new MessageBundle(n, clazz.getClassLoader()));
	}

	/**
	 * The bundle with the given base name.
	 */
	public static IMessageBundle getMessageBundle(String baseName) {
		return BUNDLES.computeIfAbsent(baseName, n -> new MessageBundle(n, MessageTools.class.getClassLoader()));
	}

	private MessageTools() {
	}
}
