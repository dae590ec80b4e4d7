/*
 * Builds an output string by walking a format string one character at a time, copying ordinary
 * characters as they are and treating the characters of the tag set as commands. Tag commands
 * consume characters from the source text through one shared reader. '?' copies the next
 * character, 'X', 'A' and '9' skip ahead to the next alphanumeric, alphabetic or digit character,
 * and '*' copies the rest. The tags '<', '>' and '=' set a case state that stays in force for
 * every later copied source character. The static parse wires up the three streams; the instance
 * parse then drives handleTag and the write methods.
 */
package com.rentatix.scripting.javascript.application.pdf.util;

import de.obvara.tools.reader.UnEscapeReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Utility to parse PrintxParser strings.
 */
public class PrintxParser {

	/**
	 * The case modifier to preserve the case of an octet.
	 */
	static private final char CASE_MODIFIER_PRESERVE = '=';

	/**
	 * The case modifier to convert an octet to lower case.
	 */
	static private final char CASE_MODIFIER_LOWERCASE = '<';

	/**
	 * The case modifier to convert an octet to upper case.
	 */
	static private final char CASE_MODIFIER_UPPERCASE = '>';

	/**
	 * The format is applied if possible.
	 * 
	 * @param format
	 * @param text
	 * @return A formatted string
	 */
	static public String parse(String format, String text) {
		PrintxParser worker = new PrintxParser();
		worker.source = new StringReader(text);
		worker.format = new StringReader(format);
		worker.output = new StringWriter();
		// On an IOException the trace is printed and whatever was written before the failure is
		// still returned.
		try {
			worker.parse();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return worker.output.toString();
	}

	private Reader source;

	private Reader format;

	private Writer output;

	private char caseModifier = CASE_MODIFIER_PRESERVE;

	protected void parse() throws IOException {
		UnEscapeReader r = new UnEscapeReader(format);
		// Example: format "(999) 999" with text "a1234567" gives "(123) 456": the first '9'
		// discards 'a' and takes '1', and the brackets and space are copied as they are.
		String tokens = "?XA9*><=";
		while (true) {
			int i = r.read();
			if (i == -1) {
				break;
			}
			char character = (char) i;
			if (tokens.indexOf(character) >= 0) {
				handleTag(character);
			} else {
				output.write(character);
			}
		}
	}

	protected void handleTag(char character) throws IOException {
		switch (character) {
		case CASE_MODIFIER_PRESERVE:
		case CASE_MODIFIER_LOWERCASE:
		case CASE_MODIFIER_UPPERCASE:
			// The mode persists until another modifier tag appears, and it applies only to source
			// characters, never to literal format characters.
			caseModifier = character;
			break;
		case '?':
			writeAny();
			break;
		case 'X':
			writeAlphanumeric();
			break;
		case '9':
			writeNumeric();
			break;
		case 'A':
			writeAlpha();
			break;
		case '*':
			writeUntilEnd();
			break;
		}

	}

	protected void writeFormatted(int i) throws IOException {
		// Case conversion uses Character on the single char, so any character with no case mapping
		// passes through unchanged.
		char c = (char) i;
		if (caseModifier == CASE_MODIFIER_LOWERCASE) {
			c = Character.toLowerCase((char) i);
		} else if (caseModifier == CASE_MODIFIER_UPPERCASE) {
			c = Character.toUpperCase((char) i);
		}
		output.write(c);
	}

	protected void writeAny() throws IOException {
		int i = source.read();
		if (i != -1) {
			writeFormatted(i);
		}
	}

	/**
	 * Source characters that do not qualify are read and dropped. If the source runs out, nothing
	 * is written and the later tags also get nothing.
	 */
	protected void writeAlphanumeric() throws IOException {
		while (true) {
			int i = source.read();
			if (i == -1) {
				break;
			}
			if (isNumeric(i) || isAlpha(i)) {
				writeFormatted(i);
				break;
			}
		}
	}

	protected void writeAlpha() throws IOException {
		while (true) {
			int i = source.read();
			if (i == -1) {
				break;
			}
			if (isAlpha(i)) {
				writeFormatted(i);
				break;
			}
		}
	}

	protected void writeNumeric() throws IOException {
		while (true) {
			int i = source.read();
			if (i == -1) {
				break;
			}
			if (isNumeric(i)) {
				writeFormatted(i);
				break;
			}
		}
	}

	protected boolean isNumeric(int i) {
		// Accepts only the ASCII digits '0' to '9' (code units 48 to 57).
		return i > 47 && i < 58;
	}

	protected boolean isAlpha(int i) {
		// Accepts the ASCII letters plus code units 128 to 165. Any other non-ASCII letter is not
		// treated as alphabetic.
		return (i > 64 && i < 91) || (i > 96 && i < 123)
				|| (i > 127 && i < 166);
	}

	/**
	 * Drains the source, so any tag that follows in the format finds it empty and writes nothing.
	 */
	protected void writeUntilEnd() throws IOException {
		while (true) {
			int i = source.read();
			if (i == -1) {
				break;
			}
			writeFormatted(i);
		}
	}
}
