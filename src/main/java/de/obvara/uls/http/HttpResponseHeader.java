package de.obvara.uls.http;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The header of an HTTP response: status line ("HTTP/1.1 200 OK") and header fields.
 */
public class HttpResponseHeader extends HttpHeader {

	private static final Map<Integer, String> StatusMessages = new HashMap<>();

	static {
		// A flat list of pairs: even index is the status code, odd index is its reason phrase.
		String[] pairs = { "100", "Continue", "101", "Switching Protocols", "200", "OK", "201", "Created", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"202", "Accepted", "203", "Non-Authoritative Information", "204", "No Content", "205", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"Reset Content", "206", "Partial Content", "300", "Multiple Choices", "301", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"Moved Permanently", "302", "Found", "303", "See Other", "304", "Not Modified", "305", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"Use Proxy", "307", "Temporary Redirect", "400", "Bad Request", "401", "Unauthorized", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"402", "Payment Required", "403", "Forbidden", "404", "Not Found", "405", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"Method Not Allowed", "406", "Not Acceptable", "407", "Proxy Authentication Required", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"408", "Request Timeout", "409", "Conflict", "410", "Gone", "411", "Length Required", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"412", "Precondition Failed", "413", "Request Entity Too Large", "414", "Request-URI Too Long", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"415", "Unsupported Media Type", "416", "Requested Range Not Satisfiable", "417", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"Expectation Failed", "500", "Internal Server Error", "501", "Not Implemented", "502", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"Bad Gateway", "503", "Service Unavailable", "504", "Gateway Timeout", "505", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"HTTP Version Not Supported" }; //$NON-NLS-1$
		// i + 1 < length skips a trailing entry that has no partner.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			StatusMessages.put(Integer.valueOf(pairs[i]), pairs[i + 1]);
		}
	}

	/**
	 * The reason phrase of the status code (RFC 2616), "Unknown" for others.
	 */
	public static String getStatusMessage(int status) {
		String message = StatusMessages.get(status);
		return message == null ? "Unknown" : message; //$NON-NLS-1$
	}

	private int status = 200;

	/**
	 * The defaults are 200 "OK". setStatus leaves statusMsg unchanged, so after setStatus(404)
	 * alone the line still reads "OK".
	 */
	private String statusMsg = getStatusMessage(200);

	public HttpResponseHeader() {
		super();
		// Responses default to HTTP/1.1 instead of getVersion's HTTP/1.0.
		setVersion("HTTP/1.1"); //$NON-NLS-1$
	}

	public int getStatus() {
		return status;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	@Override
	public void sendHeader(PrintWriter writer) {
		String crlf = "\r\n"; //$NON-NLS-1$
		String version = getVersion() == null ? "HTTP/1.1" : getVersion(); //$NON-NLS-1$
		// A bare version gets the scheme prepended, so "1.1" is written as "HTTP/1.1".
		if (version.indexOf("HTTP") < 0) { //$NON-NLS-1$
			writer.print("HTTP/"); //$NON-NLS-1$
		}
		writer.print(version);
		writer.print(" "); //$NON-NLS-1$
		writer.print(status);
		writer.print(" "); //$NON-NLS-1$
		// A null message falls back to the table: 404 gives "Not Found", and 299 gives "Unknown".
		writer.print(statusMsg == null ? getStatusMessage(status) : statusMsg);
		writer.print(crlf);
		// Each value of a multi-valued field is written on its own line under the field's first
		// spelling. Field order follows the HashMap, not insertion order.
		for (Object name : (Set<?>) getHeaderNames()) {
			for (Iterator<?> it = getHeaders((String) name).iterator(); it.hasNext();) {
				writer.print(name);
				writer.print(": "); //$NON-NLS-1$
				writer.print(it.next());
				writer.print(crlf);
			}
		}
		// The empty line ends the header block.
		writer.print(crlf);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
}
