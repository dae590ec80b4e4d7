/*
 * Provides script helpers that format and parse dates, format values through the printf and printx
 * parsers, and convert between strings and read streams in a named character set. When the stream
 * helpers fail they print a stack trace and return null instead of throwing.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import com.rentatix.scripting.javascript.application.pdf.util.DateTools;
import com.rentatix.scripting.javascript.application.pdf.util.PrintfParser;
import com.rentatix.scripting.javascript.application.pdf.util.PrintxParser;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.javascript.engine.mozilla.JSTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.mozilla.javascript.ScriptableObject;

public class JSSUtil extends JSSObject {

	public static JSSUtil create() {
		return new JSSUtil();
	}

	private JSSUtil() {
	}

	@Override
	public String getClassName() {
		return "JSSUtil";
	}

	@Override
	public Object getImpl() {
		return this;
	}

	public String printd(String cFormat, Object cDate) {
		// The case of m is swapped through a placeholder, so m becomes M and M becomes m, and t
		// becomes the am/pm letter a. For example, mm/dd/yyyy becomes MM/dd/yyyy.
		cFormat = cFormat.replace('m', '$').replace('M', 'm')
				.replace('$', 'M').replace('t', 'a');
		// dddd has to be replaced before ddd, or a four-letter day name would turn into EEEd.
		cFormat = cFormat.replaceAll("dddd", "EEEE");
		cFormat = cFormat.replaceAll("ddd", "EEE");
		SimpleDateFormat format = new SimpleDateFormat(cFormat);
		Date date = null;
		// Script dates are converted directly. Anything else is parsed with the same pattern, and
		// the current time is used when it does not match.
		if (cDate instanceof ScriptableObject) {
			date = JSTools.toJavaDate((ScriptableObject) cDate);
		}
		else {
			try {
				date = format.parse(String.valueOf(cDate));
			}
			catch (ParseException e) {
				date = new Date();
			}
		}
		return format.format(date);
	}

	public String printf(String cFormat, Object oValue) {
		return PrintfParser.parse(cFormat, oValue);
	}

	public String printx(String cFormat, Object oValue) {
		if (oValue == null) {
			return "";
		}
		return PrintxParser.parse(cFormat, String.valueOf(oValue));
	}

	@Override
	protected void publish() {
		defineFunctionProperties(
				new String[] { "printf", "printd", "printx", "scand",
						"streamFromString", "stringFromStream" },
				this.getClass(), 2);
	}

	/**
	 * Returns null when DateTools cannot build a date, and a script Date otherwise.
	 */
	public Object scand(String cFormat, String cDate) {
		Date date = DateTools.makeDate(cDate, cFormat);
		if (date == null)
			return null;
		return JSTools.toNativeDate(date);
	}

	public JSSReadStream streamFromString(String cString, String cCLookup) {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(cString.getBytes(cCLookup));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return JSSReadStream.create(is);
	}

	public String stringFromStream(JSSReadStream stm, String cCLookup) {
		try {
			InputStream is = stm.getStream();
			InputStreamReader reader = new InputStreamReader(is, cCLookup);
			StringWriter writer = new StringWriter();
			// Copies one character at a time until the reader reports the end of the stream with
			// -1.
			int ch = reader.read();
			while (ch != -1) {
				writer.write(ch);
				ch = reader.read();
			}
			return writer.toString();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
