package com.rentatix.pdf.exchange.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading and writing delimited text: a row per line, values containing the delimiter, quotes or
 * line breaks are quoted with '"' (a quote inside doubled).
 */
public class CSVTools {

	/**
	 * The rows of the text (a trailing line break ends the last row).
	 */
	public static List<List<String>> parse(String text, char delimiter) {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		// pending marks that the current row has content, so a trailing line break adds no empty
		// row. "a,b\r\n" gives one row [a, b], while "a," gives [a, ""].
		boolean pending = false;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"') {
					if (i + 1 < length && text.charAt(i + 1) == '"') {
						value.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					value.append(c);
				}
				continue;
			}
			// A quote opens quoting only at the start of a value. Elsewhere it is kept as text.
			if (c == '"' && value.length() == 0) {
				quoted = true;
				pending = true;
			} else if (c == delimiter) {
				row.add(value.toString());
				value.setLength(0);
				pending = true;
			} else if (c == '\r' || c == '\n') {
				// CR LF, a lone CR and a lone LF each end a row.
				if (c == '\r' && i + 1 < length && text.charAt(i + 1) == '\n') {
					i++;
				}
				row.add(value.toString());
				value.setLength(0);
				rows.add(row);
				row = new ArrayList<String>();
				pending = false;
			} else {
				value.append(c);
				pending = true;
			}
		}
		// Empty text gives no rows. An unclosed quote keeps the rest of the text as the last
		// value.
		if (pending || value.length() > 0) {
			row.add(value.toString());
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The value, quoted if needed.
	 */
	public static String quote(String value, char delimiter) {
		if (value.indexOf(delimiter) < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
				&& value.indexOf('\r') < 0) {
			return value;
		}
		return '"' + value.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The row as a line (ending with CR LF).
	 */
	public static String row(List<String> values, char delimiter) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (sb.length() > 0) {
				sb.append(delimiter);
			}
			sb.append(quote(value, delimiter));
		}
		return sb.append("\r\n").toString(); //$NON-NLS-1$
	}

	private CSVTools() {
	}
}
