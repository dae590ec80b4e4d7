package de.obvara.postscript.parser.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Enhanced InputStream interface for reading Postscript files.
 */
public class PostScriptInputStream extends FilterInputStream {

	public static char CHAR_CR = 13;

	public static char CHAR_LF = 10;

	public static char CHAR_BS = 8;

	public static char CHAR_FF = 12;

	public static char CHAR_HT = 9;

	public static final boolean isOctalDigit(int c) {
		return ('0' <= c) && (c <= '7');
	}

	private int line = 0;

	private int column = 0;

	private int position = 0;

	/**
	 * Pushback stack for unread; ten entries are enough for the deepest pushback here, three bytes
	 * for a continuation comment.
	 */
	private byte[] buffer = new byte[10];

	private int pos = 0;

	public PostScriptInputStream(InputStream is) {
		super(is);
	}

	public int getColumn() {
		return column;
	}

	public int getLine() {
		return line;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Raw read: a CR resets the column but only LF advances the line, so CR LF counts as one line
	 * break.
	 */
	public int read() throws IOException {
		int read = basicRead();
		column++;
		position++;
		if (read == CHAR_CR) {
			column = 0;
		} else if (read == CHAR_LF) {
			column = 0;
			line++;
		}
		return read;
	}

	private int basicRead() throws IOException {
		// Pushed-back bytes are returned last-in first-out before any new bytes are taken from the
		// underlying stream.
		if (pos == 0) {
			return in.read();
		}
		return (buffer[--pos] & 0xFF);
	}

	/**
	 * Read the next character in the sequence. A CR or a CR LF sequence is
	 * returned as LF.
	 * 
	 * @return The character as int or -1.
	 */
	public int readChar() throws IOException {
		// Unlike read, a lone CR counts as a line break here.
		int next = basicRead();
		column++;
		position++;
		if (next == CHAR_CR) {
			column = 0;
			line++;
			// Uses read, not readChar, so the LF of a CR LF pair does not add a second line.
			next = read();
			if (next != CHAR_LF) {
				// A lone CR is followed by some other byte, which is pushed back; CR LF collapses
				// into a single LF.
				unread(next);
			}
			return CHAR_LF;
		} else if (next == CHAR_LF) {
			column = 0;
			line++;
		}
		return next;
	}

	/**
	 * Read the next character as an escaped character.
	 * 
	 * @return The character as int or -1.
	 */
	public int readEscape() throws IOException {
		int escape = 0;
		// Line continuation: a backslash before a line break returns -1.
		int next = readChar();
		if (next == -1) {
			return -1;
		}
		if (isOctalDigit(next)) {
			// The first octal digit is pushed back so readOctalChar reads up to three digits
			// itself, e.g. "101" gives 65.
			unread(next);
			return readOctalChar();
		} else if (next == CHAR_LF) {
			return -1;
		} else if (next == 'n') {
			return CHAR_LF;
		} else if (next == 'r') {
			return CHAR_CR;
		} else if (next == 't') {
			return CHAR_HT;
		} else if (next == 'b') {
			return CHAR_BS;
		} else if (next == 'f') {
			return CHAR_FF;
		}
		return next;
	}

	/**
	 * Reads one to three octal digits, so "7" gives 7 and "377" gives 255; returns -1 and pushes
	 * back the byte if the first is not a digit.
	 */
	protected int readOctalChar() throws IOException {
		int result = -1;
		int value = 0;
		int c = readChar();
		if ((c != -1) && isOctalDigit(c)) {
			result = c - '0';
			c = readChar();
			if (isOctalDigit(c)) {
				result = (result * 8) + c - '0';
				c = readChar();
				if (isOctalDigit(c)) {
					result = (result * 8) + c - '0';
				} else {
					unread(c);
				}
			} else {
				unread(c);
			}
		} else {
			unread(c);
		}
		return result;
	}

	/**
	 * Undoes the counters of one read; column may go negative because the column before a line
	 * break is not restored.
	 */
	public void unread(int b) throws IOException {
		column--;
		position--;
		if (b == CHAR_LF) {
			line--;
		}
		if (b == -1) {
			// end of stream is not pushed back, the next read reports it again
			return;
		}
		buffer[pos++] = (byte) b;
	}

}
