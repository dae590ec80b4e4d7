/*
 * Holds one scanned token: its bytes live in a FastByteArrayOutputStream supplied at construction,
 * while type and the line, column and position fields are public and set directly by the scanner,
 * which resets the type to TYPE_PLAIN before each DSC tag. Callers read the bytes as a copy, a
 * stream or a String, or compare them with matches.
 */
package de.obvara.postscript.parser.common;

import de.obvara.tools.stream.FastByteArrayOutputStream;

import java.io.ByteArrayInputStream;

/**
 * A scanned token.
 * 
 */
public class Token {

	private final FastByteArrayOutputStream stream;

	public int column;

	public int line;

	public int position;

	public int type;

	/** unclassified tokens */
	public static final int TYPE_PLAIN = -1;

	public static final int TYPE_FLOAT = 0;

	public static final int TYPE_INTEGER = 1;

	public static final int TYPE_STRING = 2;

	public static final int TYPE_EXECUTABLENAME = 3;

	public static final int TYPE_LITERALNAME = 4;

	public static final int TYPE_IMMEDIATENAME = 5;

	public static final int TYPE_ARRAY_START = 6;

	public static final int TYPE_ARRAY_END = 7;

	public static final int TYPE_DICTIONARY_START = 8;

	public static final int TYPE_DICTIONARY_END = 9;

	public static final int TYPE_PROCEDURE_START = 10;

	public static final int TYPE_PROCEDURE_END = 11;

	/** Comment types */
	public static final int TYPE_COMMENT = 12;

	public Token(FastByteArrayOutputStream stream) {
		this.stream = stream;
	}

	public int getType() {
		return type;
	}

	public byte[] getBytes() {
		return stream.toByteArray();
	}

	/**
	 * Reads only the first size() bytes of getBytes(), so anything past the written length is not
	 * exposed.
	 */
	public ByteArrayInputStream getInputStream() {
		return new ByteArrayInputStream(stream.getBytes(), 0, stream.size());
	}

	public String toString() {
		return new String(getBytes());
	}

	/**
	 * @param bytes
	 * @return True when the given sequence and the sequence in this Token are
	 *         equal.
	 */
	public boolean matches(byte[] bytes) {
		// A length mismatch rules out equality before any byte is compared; e.g. a 3-byte token
		// never matches a 4-byte array.
		if (bytes.length != stream.size()) {
			return false;
		}
		byte[] myBytes = stream.getBytes();
		for (int i = 0, size = bytes.length; i < size; i++) {
			if (bytes[i] != myBytes[i]) {
				return false;
			}
		}
		return true;
	}

	public int length() {
		return stream.size();
	}

}
