package de.obvara.uls.http;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * A Parser for path parameters (e.g. "jsessionid=...").
 * 
 */
public class PathParameterParser {

	private Reader reader;

	private StringBuffer key;

	private StringBuffer value;

	private Map result;

	/**
	 * The Constructor.
	 */
	public PathParameterParser() {
		super();
		key = new StringBuffer();
		value = new StringBuffer();
		result = new HashMap();
	}

	protected StringBuffer getKey() {
		return key;
	}

	protected StringBuffer getValue() {
		return value;
	}

	protected Reader getReader() {
		return reader;
	}

	protected void setReader(Reader parameters) {
		this.reader = parameters;
	}

	/**
	 * Read one single character (or <code>-1</code> at EOF.
	 * 
	 * @return int
	 */
	protected int read() throws IOException {
		return getReader().read();
	}

	/**
	 * Read the next non whitespace character.
	 * 
	 * @return
	 * @throws IOException
	 */
	protected int readNonWS() throws IOException {
		// Whitespace is skipped before the first significant character. -1 is returned at end of
		// input.
		int c = getReader().read();
		while (c != -1 && Character.isWhitespace((char) c)) {
			c = read();
		}
		return c;
	}

	private int parseKey() throws IOException {
		int c = readNonWS();
		// A key ends at '=', ';', whitespace or end of input. Whitespace after the key is skipped
		// so that a following '=' is still seen.
		while (c != -1 && c != '=' && c != ';' && !Character.isWhitespace((char) c)) {
			getKey().append((char) c);
			c = read();
		}
		if (Character.isWhitespace((char) c)) {
			c = readNonWS();
		}
		return c;
	}

	/**
	 * Read the next key/value pair.
	 * 
	 * @exception IOException
	 * @return true if a key was found
	 */
	protected boolean parseKeyValue() throws IOException {
		getKey().setLength(0);
		getValue().setLength(0);
		int c = parseKey();
		// A key without '=' is stored with an empty value, e.g. "a;b=1" gives a="" and b="1".
		if (c == '=') {
			parseValue();
		}
		// An empty key ends parsing, so ";;x=1" stops at the first empty segment and yields
		// nothing.
		return getKey().length() > 0;
	}

	/**
	 * Read next value from reader.
	 * 
	 * @return int
	 */
	private int parseValue() throws IOException {
		int c = readNonWS();
		// Values also stop at ',' in addition to ';'.
		while (c != -1 && c != ';' && c != ','
				&& !Character.isWhitespace((char) c)) {
			getValue().append((char) c);
			c = read();
		}
		if (Character.isWhitespace((char) c)) {
			c = readNonWS();
		}
		return c;
	}

	/**
	 * Parse the description found in the reader.
	 * 
	 * @param reader
	 * @return A map with all found values
	 * @exception IOException
	 */
	public Map parse(Reader reader) throws IOException {
		setReader(reader);
		parseParameters();
		return result;
	}

	/**
	 * Read all (key,value) pairs and store them in the result map.
	 * 
	 */
	protected void parseParameters() throws IOException {
		while (parseKeyValue()) {
			// A duplicate key keeps the last value. The same result map is reused across parse
			// calls on one instance.
			result.put(key.toString(), value.toString());
		}
	}
}
