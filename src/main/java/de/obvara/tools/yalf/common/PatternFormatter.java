/*
 * Turns a LogRecord into text by scanning the pattern once per record. Plain characters are copied
 * as they are. Each % sequence is read as optional padding and truncation modifiers, a run of
 * letters naming the conversion, and an optional {option}; the result of convert is then cut or
 * padded. convert hands logger names, MDC maps and throwables to private helpers. The pattern is
 * fixed at construction, with null replaced by DEFAULT_PATTERN, and format keeps its state in
 * locals, so no state is shared between calls.
 */
package de.obvara.tools.yalf.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import de.obvara.tools.yalf.api.LogRecord;

/**
 * Formats log records after a logback style pattern. Understood conversions: %d{date pattern},
 * %p / %level, %c{length} / %logger, %t / %thread, %X{key} / %X, %m / %msg / %message, %n,
 * %ex / %rEx / %xEx (stack trace) and %%; each with the format modifiers [-][min][.[-]max].
 */
public class PatternFormatter {

	public static final String DEFAULT_PATTERN = "[%d{yyyy.MM.dd-HH:mm:ss.SSS}][%.-1p][%-20.20c{20}][%-15.15t] %msg%n%rEx"; //$NON-NLS-1$

	private final String pattern;

	public PatternFormatter(String pattern) {
		this.pattern = pattern == null ? DEFAULT_PATTERN : pattern;
	}

	public String format(LogRecord record) {
		StringBuilder out = new StringBuilder(128);
		String p = pattern;
		int i = 0;
		int len = p.length();
		while (i < len) {
			char c = p.charAt(i);
			if (c != '%') {
				out.append(c);
				i++;
				continue;
			}
			i++;
			// "%%" writes one literal percent sign and skips modifier parsing altogether.
			if (i < len && p.charAt(i) == '%') {
				out.append('%');
				i++;
				continue;
			}
			// format modifiers
			boolean leftAlign = false;
			int min = -1;
			int max = -1;
			boolean truncateEnd = false;
			// For "%-20.20c" this sets leftAlign, then min 20, then max 20; each part is optional
			// and stays -1 or false when missing.
			if (i < len && p.charAt(i) == '-') {
				leftAlign = true;
				i++;
			}
			int start = i;
			while (i < len && Character.isDigit(p.charAt(i))) {
				i++;
			}
			if (i > start) {
				min = Integer.parseInt(p.substring(start, i));
			}
			if (i < len && p.charAt(i) == '.') {
				i++;
				// "%.-1p" sets truncateEnd with max 1, so the level "INFO" is cut to "I".
				if (i < len && p.charAt(i) == '-') {
					truncateEnd = true;
					i++;
				}
				start = i;
				while (i < len && Character.isDigit(p.charAt(i))) {
					i++;
				}
				if (i > start) {
					max = Integer.parseInt(p.substring(start, i));
				}
			}
			start = i;
			while (i < len && Character.isLetter(p.charAt(i))) {
				i++;
			}
			// A % with no letters after it, such as one at the end of the pattern, gives an empty
			// conversion, which convert's default case renders as a bare "%".
			String conversion = p.substring(start, i);
			String option = null;
			if (i < len && p.charAt(i) == '{') {
				int end = p.indexOf('}', i);
				// indexOf returns -1 without a closing brace; the option then stays null and the
				// "{" and what follows are copied as literal text.
				if (end > 0) {
					option = p.substring(i + 1, end);
					i = end + 1;
				}
			}
			String value = convert(conversion, option, record);
			// With max 5 the value "abcdefgh" becomes "defgh", or "abcde" when truncateEnd is set.
			if (max >= 0 && value.length() > max) {
				// logback truncates from the beginning unless "-" follows the dot
				value = truncateEnd ? value.substring(0, max) : value.substring(value.length() - max);
			}
			// With min 6 the value "INFO" gets two spaces: "INFO  " when left aligned, "  INFO"
			// otherwise.
			if (min > value.length()) {
				StringBuilder pad = new StringBuilder();
				for (int k = value.length(); k < min; k++) {
					pad.append(' ');
				}
				value = leftAlign ? value + pad : pad + value;
			}
			out.append(value);
		}
		return out.toString();
	}

	protected String convert(String conversion, String option, LogRecord record) {
		switch (conversion) {
		case "d": //$NON-NLS-1$
		case "date": //$NON-NLS-1$
			// The option goes to SimpleDateFormat as it stands, so an invalid date pattern makes
			// the constructor throw IllegalArgumentException out of format.
			return new SimpleDateFormat(option == null ? "yyyy-MM-dd HH:mm:ss,SSS" : option) //$NON-NLS-1$
					.format(new Date(record.getMillis()));
		case "p": //$NON-NLS-1$
		case "le": //$NON-NLS-1$
		case "level": //$NON-NLS-1$
			return record.getLevel().getName();
		case "c": //$NON-NLS-1$
		case "lo": //$NON-NLS-1$
		case "logger": //$NON-NLS-1$
			return abbreviate(record.getLoggerName(), option);
		case "t": //$NON-NLS-1$
		case "thread": //$NON-NLS-1$
			return record.getThreadName();
		case "X": //$NON-NLS-1$
		case "mdc": //$NON-NLS-1$
			return mdc(record.getMDC(), option);
		case "m": //$NON-NLS-1$
		case "msg": //$NON-NLS-1$
		case "message": //$NON-NLS-1$
			// String.valueOf prints a null message as "null".
			return String.valueOf(record.getMessage());
		case "n": //$NON-NLS-1$
			return System.lineSeparator();
		case "ex": //$NON-NLS-1$
		case "exception": //$NON-NLS-1$
		case "throwable": //$NON-NLS-1$
		case "rEx": //$NON-NLS-1$
		case "xEx": //$NON-NLS-1$
			return stackTrace(record.getThrown());
		default:
			// An unknown conversion is echoed as "%" plus its name; the option is dropped, but the
			// modifiers still apply.
			return "%" + conversion; //$NON-NLS-1$
		}
	}

	private String abbreviate(String name, String option) {
		if (name == null) {
			return ""; //$NON-NLS-1$
		}
		if (option == null) {
			return name;
		}
		int length;
		try {
			// An option that is not a number leaves the name unabbreviated.
			length = Integer.parseInt(option.trim());
		} catch (NumberFormatException e) {
			return name;
		}
		// {0} keeps only the last segment, e.g. "a.b.Foo" becomes "Foo".
		if (length == 0) {
			int dot = name.lastIndexOf('.');
			return dot < 0 ? name : name.substring(dot + 1);
		}
		if (name.length() <= length) {
			return name;
		}
		// shorten the leading package segments to their first letter as far as needed
		String[] parts = name.split("\\."); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		int remaining = name.length();
		for (int k = 0; k < parts.length; k++) {
			String part = parts[k];
			// With option 10, "de.obvara.tools.yalf.Foo" (24 chars) becomes "d.o.t.y.Foo":
			// remaining drops 24, 23, 18, 14, 11. The last segment is never shortened, so the
			// result can stay longer than the limit.
			if (k < parts.length - 1 && remaining > length && part.length() > 1) {
				remaining -= part.length() - 1;
				part = part.substring(0, 1);
			}
			if (k > 0) {
				sb.append('.');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	public String getPattern() {
		return pattern;
	}

	private String mdc(Map<String, String> mdc, String key) {
		if (mdc == null || mdc.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		if (key != null) {
			String value = mdc.get(key);
			return value == null ? "" : value; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		// Without a key every entry is printed, sorted by key through a TreeMap, as "a=1, b=2".
		for (Map.Entry<String, String> e : new java.util.TreeMap<>(mdc).entrySet()) {
			if (sb.length() > 0) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	private String stackTrace(Throwable t) {
		if (t == null) {
			return ""; //$NON-NLS-1$
		}
		StringWriter sw = new StringWriter();
		// A null throwable gives an empty string, so "%rEx" at the end of the default pattern adds
		// nothing for ordinary records.
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
