/*
 * Writes XML-RPC markup as characters to a stream in the chosen encoding. The XML declaration is
 * written once, before the first start or empty element. writeObject maps Java values to value
 * elements recursively, nesting struct members and array data. Callers must balance startElement
 * and endElement themselves and must call flush, because output stays buffered in the
 * OutputStreamWriter until then.
 */
package de.obvara.tools.xmlrpc.kernel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Writes XML-RPC documents: elements, escaped text and values ({@link #writeObject(Object)})
 * as XML-RPC value elements.
 */
public class RawXmlWriter {

	/**
	 * Eight date digits, a literal T, then hours, minutes and seconds with colons. No zone is
	 * written, so SimpleDateFormat renders the time in the JVM's default time zone.
	 */
	private static final String DATE_PATTERN = "yyyyMMdd'T'HH:mm:ss";

	private final Writer writer;

	private final String encoding;

	/**
	 * Set by the first startElement or emptyElement, so the declaration precedes all markup
	 * exactly once. endElement and write do not check it, so they must not be the first calls.
	 */
	private boolean started = false;

	public RawXmlWriter(OutputStream out, String encoding) throws IOException {
		// A null encoding falls back to UTF-8. The same name goes into the declaration and into
		// the OutputStreamWriter, which throws UnsupportedEncodingException (an IOException) for
		// an unknown name.
		this.encoding = encoding == null ? "UTF-8" : encoding;
		this.writer = new OutputStreamWriter(out, this.encoding);
	}

	private void declaration() throws IOException {
		if (!started) {
			started = true;
			writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		}
	}

	public void emptyElement(String name) throws IOException {
		declaration();
		writer.write('<');
		writer.write(name);
		writer.write("/>");
	}

	public void endElement(String name) throws IOException {
		writer.write("</");
		writer.write(name);
		writer.write('>');
	}

	public void flush() throws IOException {
		writer.flush();
	}

	public String getEncoding() {
		return encoding;
	}

	public void startElement(String name) throws IOException {
		declaration();
		writer.write('<');
		writer.write(name);
		writer.write('>');
	}

	/**
	 * Writes text, escaping the XML special characters.
	 */
	public void write(String text) throws IOException {
		// Null writes nothing. Only < > & " and carriage return are replaced. The CR character
		// reference keeps a carriage return from being normalized to a line feed by the reader.
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				writer.write("&lt;");
				break;
			case '>':
				writer.write("&gt;");
				break;
			case '&':
				writer.write("&amp;");
				break;
			case '"':
				writer.write("&quot;");
				break;
			case '\r':
				writer.write("&#13;");
				break;
			default:
				writer.write(c);
			}
		}
	}

	private void writeTyped(String type, String text) throws IOException {
		startElement(type);
		write(text);
		endElement(type);
	}

	/**
	 * Writes a value element: null as nil, strings, numbers, booleans, dates, byte arrays
	 * (base64), maps (struct), collections and arrays (array); other objects as their string.
	 */
	public void writeObject(Object object) throws IOException {
		startElement("value");
		if (object == null) {
			emptyElement("nil");
		} else if (object instanceof String || object instanceof Character) {
			writeTyped("string", object.toString());
		} else if (object instanceof Integer || object instanceof Short || object instanceof Byte) {
			writeTyped("i4", object.toString());
		} else if (object instanceof Long || object instanceof BigInteger) {
			Number n = (Number) object;
			// Longs and BigIntegers that fit in 32 bits go out as i4 and others as i8, e.g. 5L
			// gives i4 and 3000000000L gives i8. For a BigInteger, longValue keeps only the low 64
			// bits, so a bitLength below 32 is also required; a huge value whose low bits look
			// small still becomes i8.
			boolean small = n.longValue() >= Integer.MIN_VALUE && n.longValue() <= Integer.MAX_VALUE
					&& (!(object instanceof BigInteger) || ((BigInteger) object).bitLength() < 32);
			writeTyped(small ? "i4" : "i8", object.toString());
		} else if (object instanceof Boolean) {
			writeTyped("boolean", ((Boolean) object) ? "1" : "0");
		} else if (object instanceof Double || object instanceof Float) {
			writeTyped("double", object.toString());
		} else if (object instanceof BigDecimal) {
			// toPlainString avoids exponent notation, e.g. 1E+3 is written as 1000.
			writeTyped("double", ((BigDecimal) object).toPlainString());
		} else if (object instanceof Date) {
			// Dates and calendars each get a fresh formatter on every call, since SimpleDateFormat
			// instances keep mutable state.
			writeTyped("dateTime.iso8601", new SimpleDateFormat(DATE_PATTERN).format((Date) object));
		} else if (object instanceof Calendar) {
			writeTyped("dateTime.iso8601",
					new SimpleDateFormat(DATE_PATTERN).format(((Calendar) object).getTime()));
		} else if (object instanceof byte[]) {
			writeTyped("base64", Base64.getEncoder().encodeToString((byte[]) object));
		} else if (object instanceof Map) {
			startElement("struct");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				startElement("member");
				// Keys of any type become their String.valueOf text, so a null key is written as
				// the name null. Members come out in the map's iteration order.
				writeTyped("name", String.valueOf(entry.getKey()));
				writeObject(entry.getValue());
				endElement("member");
			}
			endElement("struct");
		} else if (object instanceof Collection) {
			startElement("array");
			startElement("data");
			for (Object each : (Collection<?>) object) {
				writeObject(each);
			}
			endElement("data");
			endElement("array");
		} else if (object.getClass().isArray()) {
			startElement("array");
			startElement("data");
			int length = Array.getLength(object);
			for (int i = 0; i < length; i++) {
				writeObject(Array.get(object, i));
			}
			endElement("data");
			endElement("array");
		} else {
			// Anything not recognised above, e.g. an enum constant, falls back to its toString
			// inside a string element.
			writeTyped("string", object.toString());
		}
		endElement("value");
	}
}
