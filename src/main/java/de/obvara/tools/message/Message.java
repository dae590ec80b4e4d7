/*
 * Holds a message code, its pattern and its arguments. getString formats the pattern with the
 * arguments through MessageTools.format, or returns the code when there is no pattern. Two
 * messages are equal when code, pattern and arguments all match.
 */
package de.obvara.tools.message;

import java.util.Arrays;

/**
 * The plain {@link IMessage}: code, pattern and arguments.
 */
public class Message implements IMessage {

	private static final Object[] NO_ARGS = new Object[0];

	private final String code;

	private final String pattern;

	private final Object[] args;

	public Message(String code, String pattern, Object[] args) {
		this.code = code;
		this.pattern = pattern;
		// Null arguments are replaced by a shared empty array, so getArgs never returns null.
		this.args = args == null ? NO_ARGS : args;
	}

	@Override
	public Object[] getArgs() {
		return args;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public String getString() {
		if (pattern == null) {
			return code;
		}
		return MessageTools.format(pattern, args);
	}

	@Override
	public String toString() {
		return getString();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Message)) {
			return false;
		}
		Message other = (Message) obj;
		return String.valueOf(code).equals(String.valueOf(other.code))
				&& String.valueOf(pattern).equals(String.valueOf(other.pattern))
				&& Arrays.equals(args, other.args);
	}

	@Override
	public int hashCode() {
		// The hash uses only the code, so messages that are equal always have equal hashes.
		return String.valueOf(code).hashCode();
	}
}
