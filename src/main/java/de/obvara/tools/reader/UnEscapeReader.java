/*
 * Decodes escaped text one character at a time. The single-character read consumes a backslash
 * together with what follows it, or four hex digits after u; the array read is built on it, so
 * every character passes through the same decoding.
 */
package de.obvara.tools.reader;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads text with backslash escapes resolved: \n, \r, \t, \b, \f, \\uXXXX, and a backslash
 * before any other character stands for that character.
 */
public class UnEscapeReader extends FilterReader {

	public UnEscapeReader(Reader in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int c = in.read();
		if (c != '\\') {
			return c;
		}
		int next = in.read();
		switch (next) {
		case -1:
			// A lone backslash at the very end of the input is returned as itself.
			return '\\';
		case 'n':
			return '\n';
		case 'r':
			return '\r';
		case 't':
			return '\t';
		case 'b':
			return '\b';
		case 'f':
			return '\f';
		case 'u':
			int value = 0;
			for (int i = 0; i < 4; i++) {
				int d = Character.digit(in.read(), 16);
				if (d < 0) {
					throw new IOException("invalid unicode escape");
				}
				value = (value << 4) | d;
			}
			return value;
		default:
			// An unknown escape drops the backslash, so "\\" gives one backslash and "\"" gives a
			// quote.
			return next;
		}
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int count = 0;
		while (count < len) {
			int c = read();
			if (c < 0) {
				// Reports -1 only when no character was read in this call; otherwise it returns
				// the partial count.
				return count == 0 ? -1 : count;
			}
			cbuf[off + count++] = (char) c;
		}
		return count;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
