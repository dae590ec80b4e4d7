/*
 * Expands printf-like conversions in a string using a single argument. parse copies characters to
 * the output until it meets '%'. parseFormat then reads up to the first 's', 'd', 'f' or 'x',
 * format splits that spec into precision, separator style, flags and width, and doFormat renders
 * the argument. Every conversion in the string uses the same argument; 'd' and 'f' go through
 * NumberTools with sign flags and padding, while the others print the argument as text.
 */
package com.rentatix.scripting.javascript.application.pdf.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A parser to work with printf like formatting
 */
public class PrintfParser {

	public static String parse(String str, Object arg) {
		PrintfParser parser = new PrintfParser();
		parser.arg = arg;
		parser.input = new StringReader(str);
		parser.output = new StringWriter();
		try {
			// An unterminated spec throws IOException, which is swallowed, so "Total %5" gives
			// just "Total ".
			parser.parse();
		} catch (IOException e) {
			// should not occur
		}
		return parser.output.toString();
	}

	private Object arg;

	private Reader input;

	private Writer output;

	protected void parse() throws IOException {
		int i = input.read();
		while (i != -1) {
			char c = (char) i;
			switch (c) {
			// There is no "%%" escape: a second '%' is read as part of the spec.
			case '%':
				parseFormat();
				break;
			default:
				output.write(c);
			}
			i = input.read();
		}
	}

	protected void parseFormat() throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		int i = input.read();
		while (i != -1) {
			char x = (char) i;
			stringBuilder.append(x);
			switch (x) {
			case 's':
			case 'd':
			case 'f':
			case 'x':
				output.write(format(stringBuilder.toString()));
				return;
			}
			i = input.read();
		}
		throw new IOException("unfinished format string: "
				+ stringBuilder.toString());
	}

	/**
	 * Spec layout is flags, width, ",n", ".precision", conversion; e.g. "+08,2.1f" gives precision
	 * 1, style 2, flags '+' and '0', width 8. Leftover non-digits throw NumberFormatException,
	 * which parse does not catch.
	 */
	protected String format(String format2parse) {
		PrintfFormat fmt = new PrintfFormat();
		fmt.setConvChar(format2parse.charAt(format2parse.length() - 1));
		String buf = format2parse.substring(0, format2parse.length() - 1);
		int p = buf.indexOf('.');
		if (p > -1) {
			// parse precision (number of decimal places)
			fmt.setPrecision(Integer.parseInt(buf.substring(p + 1)));
			buf = buf.substring(0, p);
		}
		p = buf.indexOf(',');
		if (p > -1) {
			// 1->. 2->,
			fmt.setDecSep(Integer.parseInt(buf.substring(p + 1, p + 2)));
			buf = buf.substring(0, p) + buf.substring(p + 2);
		}
		if (buf.length() > 0) {
			int i = 0;
			// leading flags, up to the first non-flag character
			flagLoop: while (i < buf.length()) {
				char c = buf.charAt(i);
				switch (c) {
				case '+':
				case ' ':
				case '0':
				case '#':
					fmt.addFlag(c);
					break;
				default:
					break flagLoop;
				}
				i++;
			}
			buf = buf.substring(i);

		}
		if (buf.length() > 0) {
			fmt.setWidth(Integer.parseInt(buf));
		}
		return doFormat(fmt);
	}

	protected String doFormat(PrintfFormat fmt) {
		switch (fmt.getConvChar()) {
		// signed integer
		case 'd':
			return doFormatInteger(fmt);
			// floating point
		case 'f':
			return doFormatFloat(fmt);
			// string
		case 's':
			return doFormatString(fmt);
			// hexadecimal
		case 'x':
			return doFormatHexadecimal(fmt);
		default:
			return doFormatString(fmt);
		}
	}

	protected String doFormatInteger(PrintfFormat fmt) {
		// Zero fraction digits with HALF_UP rounding, so 2.5 becomes "3".
		return doFormatNumber(0, fmt);
	}

	protected String doFormatFloat(PrintfFormat fmt) {
		return doFormatNumber(fmt.getPrecision(), fmt);
	}

	protected String doFormatString(PrintfFormat fmt) {
		return String.valueOf(arg);
	}

	protected String doFormatHexadecimal(PrintfFormat fmt) {
		return String.valueOf(arg);
	}

	/**
	 * '+' is added first, ' ' only when there is no sign, then padding up to the width; with '0',
	 * zeros go after the sign, e.g. 3.14159 with "+08,2.1f" gives "3,1", then "+3,1", then
	 * "+00003,1".
	 */
	protected String doFormatNumber(int precision, PrintfFormat fmt) {
		String buf = NumberTools.formatNumber(arg, fmt.getDecSep(), precision);
		if (fmt.hasFlag('+') && !buf.startsWith("-")) {
			buf = "+" + buf;
		}
		if (fmt.hasFlag(' ') && !buf.startsWith("-") && !buf.startsWith("+")) {
			buf = " " + buf;
		}
		int w = fmt.getWidth() - buf.length();
		if (w > 0) {
			if (fmt.hasFlag('0')) {
				String prefix = null;
				String suffix = null;
				if (buf.startsWith("-") || buf.startsWith("+")) {
					prefix = buf.substring(0, 1);
					suffix = buf.substring(1);
				} else {
					prefix = "";
					suffix = buf;
				}
				StringBuilder number = new StringBuilder();
				number.append(prefix);
				for (int i = 0; i < w; ++i) {
					number.append("0");
				}
				number.append(suffix);
				buf = number.toString();
			} else {
				StringBuilder digitalbuf = new StringBuilder();
				for (int i = 0; i < w; ++i) {
					digitalbuf.append(" ");
				}
				digitalbuf.append(buf);
				buf = digitalbuf.toString();
			}
		}
		return buf;
	}
}
