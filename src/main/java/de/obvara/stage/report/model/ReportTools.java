package de.obvara.stage.report.model;

import de.obvara.tools.string.StringTools;

public class ReportTools {

	/**
	 * Format a plain text with line breaks as HTML
	 * 
	 * @param input
	 *            The input
	 * @return The formated HTML
	 */
	static public String format(String input) {
		// Null passes through as null so that absent values stay absent.
		if (input == null) {
			return null;
		}
		// Escaping runs first so that the inserted <br/> tags are not escaped. Removing stray \r
		// before converting \n turns "\r\n" into a single "<br/>".
		return escapeHtml(input).replace(StringTools.LS, "<br/>").replace("\r", "").replace("\n", "<br/>");
	}

	/**
	 * Escape the HTML special characters of a plain text.
	 */
	public static String escapeHtml(String input) {
		StringBuilder sb = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
