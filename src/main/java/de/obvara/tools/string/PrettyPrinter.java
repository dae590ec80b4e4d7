package de.obvara.tools.string;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * Builds an indented, human readable dump of a structure: members as "name = value", nested
 * objects that offer <code>toString(PrettyPrinter)</code> one level deeper.
 */
public class PrettyPrinter {

	private static final String INDENT = "  ";

	private final StringBuilder buffer = new StringBuilder();

	private int level;

	public PrettyPrinter() {
	}

	/**
	 * Appends a member line "name = value", with an optional comment; null values are skipped.
	 */
	public PrettyPrinter appendMember(String name, Object value, String comment) {
		// appendValue, unlike this, prints a null value as "null".
		if (value == null) {
			return this;
		}
		indent();
		buffer.append(name).append(" = ");
		appendObject(value, comment);
		return this;
	}

	public PrettyPrinter appendMember(String name, boolean value, String comment) {
		return appendMember(name, Boolean.valueOf(value), comment);
	}

	public PrettyPrinter appendMember(String name, int value, String comment) {
		return appendMember(name, Integer.valueOf(value), comment);
	}

	/** Appends an unnamed value line. */
	public PrettyPrinter appendValue(Object value) {
		indent();
		appendObject(value, null);
		return this;
	}

	private void appendObject(Object value, String comment) {
		if (value == null) {
			buffer.append("null");
			appendComment(comment);
			return;
		}
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			for (byte b : bytes) {
				// Two lowercase hex digits per byte, high nibble first; the masks drop the sign,
				// so 0x0A gives "0a" and -1 gives "ff".
				buffer.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			appendComment(comment);
			return;
		}
		if (value instanceof Collection || value instanceof Object[] || value instanceof Map) {
			// Map entries print through their own toString, as one line each.
			Collection<?> items = value instanceof Map ? ((Map<?, ?>) value).entrySet()
					: value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
			// The comment sits on the opening line; items go one level deeper and the closing
			// bracket back at this level.
			buffer.append('[');
			appendComment(comment);
			level++;
			for (Object item : items) {
				appendValue(item);
			}
			level--;
			indent();
			buffer.append(']').append('\n');
			return;
		}
		// getMethod sees only public methods, inherited ones included.
		Method method = findPrettyMethod(value.getClass());
		if (method != null) {
			buffer.append(value.getClass().getSimpleName()).append(" {");
			appendComment(comment);
			level++;
			try {
				// The method appends its members at the deeper level into this same buffer.
				method.invoke(value, this);
			} catch (ReflectiveOperationException | RuntimeException e) {
				// On failure the plain string form is added, but lines the method already appended
				// stay.
				indent();
				buffer.append(String.valueOf(value)).append('\n');
			}
			level--;
			indent();
			buffer.append('}').append('\n');
			return;
		}
		buffer.append(String.valueOf(value));
		appendComment(comment);
	}

	private void appendComment(String comment) {
		if (comment != null) {
			buffer.append(" (").append(comment).append(')');
		}
		buffer.append('\n');
	}

	private static Method findPrettyMethod(Class<?> clazz) {
		try {
			Method m = clazz.getMethod("toString", PrettyPrinter.class);
			// Lets a public method of a non-public class be invoked; if that fails the object
			// prints as plain text.
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException | RuntimeException e) {
			return null;
		}
	}

	private void indent() {
		for (int i = 0; i < level; i++) {
			buffer.append(INDENT);
		}
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
