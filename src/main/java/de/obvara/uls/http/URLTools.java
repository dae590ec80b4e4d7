package de.obvara.uls.http;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.hex.HexTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Static class contains tools for dealing with {@link URL} objects.
 */
public class URLTools {

	/**
	 * Add a given key, value pair to the map. If the key is already available, its
	 * value is converted to a list of values.
	 *
	 * @param map
	 *            the map to add the entry to.
	 * @param key
	 * @param value
	 */
	static public void addMapEntry(Map map, String key, String value) {
		// A key seen once maps to its plain value, a key seen again maps to a List, so readers
		// must handle both shapes.
		Object values = map.get(key);
		if (values == null) {
			// No values, so store this one directly
			values = value;
		} else if (values instanceof List) {
			// Existing list, add new value
			((List) values).add(value);
		} else {
			// Single value, create list
			List v = new ArrayList();
			v.add(values);
			v.add(value);
			values = v;
		}
		// Re-putting an existing List is harmless and keeps one exit for all three cases.
		map.put(key, values);
	}

	/**
	 * Try to close a URL connection, swallowing any exceptions.
	 *
	 * @param con
	 */
	public static void closeConnection(URLConnection con) {
		try {
			// try
			{
				if (con == null) {
					return;
				}
				// Closing is done through the input stream, so a connection whose stream cannot be
				// opened throws here and is silently ignored.
				InputStream is = con.getInputStream();
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException e) {
			// swallow
		}
	}

	/**
	 * Parse a list of "&amp;" separated parameters, decoding keys and values with the
	 * given <code>encoding</code>.
	 *
	 * @param map
	 * @param parameters
	 * @param encoding
	 */
	public static Map parseParameters(Map map, String parameters, String encoding) {
		if (parameters == null) {
			return map;
		}
		String key = null;
		// Empty tokens between "&&" are skipped by StringTokenizer, so they never produce entries.
		StringTokenizer tokens = new StringTokenizer(parameters, "&", false);
		while (tokens.hasMoreTokens()) {
			// Reset per token so a decode failure leaves the key null instead of reusing the
			// previous one.
			key = null;
			// stays "" if there is no value
			String value = "";
			String token = tokens.nextToken();
			// Only the first '=' splits; in "a=b=c" the key is "a" and the value is "b=c".
			int equals = token.indexOf('=');
			try {
				if (equals < 0) {
					// non assignment parameter, the whole token is the key
					key = URLDecoder.decode(token, encoding);
				} else {
					// the part before the first equals sign is the key
					key = URLDecoder.decode(token.substring(0, equals++), encoding);
					// is there a value?
					if (equals < token.length()) {
						// The index was advanced past '=' above, so "a=" keeps the empty value and
						// adds no "" decode.
						value = URLDecoder.decode(token.substring(equals), encoding);
					}
				}
			} catch (Exception e) {
				//
			}
			// in case of illegal characters the key may remain null
			addMapEntry(map, key, value);
		}
		// The same map is filled and returned, so callers may pass an existing map to merge into.
		return map;
	}

	/**
	 * Load the content behind <code>url</code> completely as a byte[].
	 * 
	 * The <code>url</code> must be accessible by a {@link URLConnection}.
	 * 
	 * @param url
	 *            A valid {@link URL}.
	 * @return The bytearray loaded.
	 */
	public static byte[] toByteArray(URL url) throws IOException {
		InputStream is = null;
		try {
			// try
			{
				is = url.openStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				// The loop starts with read 0 so the first pass writes nothing and then reads; -1
				// ends the stream.
				for (int read = 0; read > -1; read = is.read(b)) {
					if (read > -1) {
						buffer.write(b, 0, read);
					}
				}
				return buffer.toByteArray();
			}
		} finally {
			// finally
			{
				// The stream is closed even when reading throws, but the exception from read still
				// propagates.
				if (is != null) {
					is.close();
				}
			}
		}
	}

	/**
	 * Load the content behind <code>url</code> completely into a {@link String}
	 * using the system default encoding.
	 * 
	 * @see #toString(URL, String)
	 * @param url
	 * @return The {@link String} content
	 */
	public static String toString(URL url) throws IOException {
		// The platform encoding is taken from the system property, so results differ between
		// machines.
		return toString(url, System.getProperty("file.encoding"));
	}

	/**
	 * Load the content behind <code>url</code> completely into a {@link String}
	 * using the given <code>encoding</code>.
	 * 
	 * @see #toString(URL)
	 * @param url
	 * @return The {@link String} content
	 */
	public static String toString(URL url, String encoding) throws IOException {
		// The reader wraps the URL stream, so closing it also closes the stream.
		Reader r = null;
		StringBuffer buffer = new StringBuffer(1024);
		try {
			// try to load the location as a text document
			r = new InputStreamReader(url.openStream(), encoding);
			char[] c = new char[1024];
			for (int read = 0; read > -1; read = r.read(c)) {
				if (read > -1) {
					buffer.append(c, 0, read);
				}
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
		return buffer.toString();
	}

	/**
	 * Ensure that the string is a valid, absolute {@link URL}, nice considered
	 * possibly broken windows path strings.
	 * 
	 * <li>Convert windows file separators.</li>
	 * <li>Prepend leading "/" to relative paths
	 * <li>Escape invalid URL chars
	 * <li>Resolve partial encodings.
	 * <li><b>NEVER</b> change char encodings.
	 * 
	 * If the conversion is not possible, <code>null</code> is returned.
	 * 
	 * <pre>
	 *       scheme:[//authority]path[?query][#fragment]
	 *       
	 *             foo://example.com:8042/over/there?name=ferret#nose
	 *             \_/   \______________/\_________/ \_________/ \__/
	 *              |           |            |            |        |
	 *              |       authority       path         query   fragment
	 *              scheme
	 * </pre>
	 *
	 * @param inputValue
	 * @return Return a valid URL or <code>null</code>.
	 */
	static public String trimToURLConform(String inputValue) {
		// Null input yields null, the same result as an unparseable string.
		if (inputValue == null) {
			return null;
		}
		// trim
		inputValue = inputValue.trim();
		// replace backslashes
		inputValue = inputValue.replace('\\', '/');

		// get a URL with corrected chars. this URL instance has no reliable
		// semantic
		URL t;
		try {
			// Backslashes are already turned into '/' so Windows paths such as "file:C:\x" can
			// parse.
			t = new URL(inputValue);
		} catch (Exception e) {
			return null;
		}
		boolean pathFile = t.getProtocol().equalsIgnoreCase("file");
		boolean pathDouble = (t.getProtocol().equalsIgnoreCase("file") && inputValue.startsWith("//", 8));

		String host = urlPathEscapeEncodeHTTP(t.getHost());
		String f = t.getFile();
		if (f == null) {
			return null;
		}
		// strip POSIX absolute path
		String pathAbs = de.obvara.tools.url.URLTools.withoutLeadingSeparator(f);

		String pathOnly = pathAbs;
		String query = "";
		// Only the first '?' splits path from query; later '?' stay in the query and are then
		// escaped.
		int index = pathAbs.indexOf('?');
		if (index != -1) {
			pathOnly = pathAbs.substring(0, index);
			query = pathAbs.substring(index + 1);
		}

		// make sure there are no collapsed "//" left
		pathOnly = FileTools.trimPath(pathOnly);
		if (pathOnly.length() > 0) {
			// prepend "/"
			if (pathOnly.charAt(0) != File.separatorChar) {
				pathOnly = File.separatorChar + pathOnly;
			}
		}
		if (pathFile) {
			// repair file scheme with authority
			pathOnly = "//" + pathOnly;
		}
		if (pathDouble) {
			// keep the additional leading slash
			pathOnly = '/' + pathOnly;
		}
		// escape file separators
		String tmpPath = pathOnly.replace('\\', '/');
		if (pathFile) {
			pathOnly = urlPathEscapeEncodeFILE(tmpPath);
		} else {
			pathOnly = urlPathEscapeEncodeHTTP(tmpPath);
		}
		query = urlQueryEncodeParameters(query);
		String fileString = query.length() > 0 ? pathOnly + "?" + query : pathOnly;

		// fragment
		String fragment = "";
		// must not use URL.getRef()!
		int hashIndex = t.toString().indexOf('#');
		if (hashIndex != -1) {
			fragment = t.toString().substring(hashIndex + 1);
		}
		// escape file separators
		fragment = fragment.replace('\\', '/');
		if (pathFile) {
			fragment = urlPathEscapeEncodeFILE(fragment);
		} else {
			fragment = urlPathEscapeEncodeHTTP(fragment);
		}
		if (fragment.length() > 0) {
			// direct string concat
			fileString = fileString + '#' + fragment;
		}

		String urlString;

		// try to build a fully valid URL. _If_ this returns invalid URIs, there
		// is probably a bug in this encoder.
		try {
			// The URL is rebuilt from escaped parts; a failure here returns null like any other
			// failure.
			t = new URL(t.getProtocol(), host, t.getPort(), fileString);
			urlString = t.toString();
		} catch (Exception e) {
			return null;
		}

		return (urlString);
	}

	/**
	 * Escape those chars that are not file URL friendly.<br>
	 * <br>
	 * See JCF {@link java.net.URI} comments.
	 *
	 * @param uriNormString
	 * @return The escaped path string for encoding in an URI.
	 */
	static public String urlPathEscapeEncodeFILE(String uriNormString) {
		StringBuilder b = new StringBuilder();
		int max = uriNormString.length();
		for (int i = 0; i < max; i++) {
			char cur = uriNormString.charAt(i);
			// Each escaped char is replaced by the hex table entry for its byte value; chars 0x20
			// to 0xFF other than the listed ones pass through unchanged here.
			if (cur == '<') {
				// explicitly escape <
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur == '>') {
				// explicitly escape >
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur == '"') {
				// explicitly escape "
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur <= 0x001F) {
				// below control characters:
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur > 0x00FF && cur <= 0x07FF) {
				// two byte UTF-8 sequence:
				b.append(new String(HexTools.byteToHexLower[192 | (cur >> 6)]));
				b.append(new String(HexTools.byteToHexLower[128 | (cur & 63)]));
			} else if (cur > 0x07FF) {
				// three byte UTF-8 sequence:
				b.append(new String(HexTools.byteToHexLower[224 | (cur >> 12)]));
				b.append(new String(HexTools.byteToHexLower[128 | ((cur >> 6) & 63)]));
				b.append(new String(HexTools.byteToHexLower[128 | (cur & 63)]));
			} else {
				// single byte sequence:
				b.append(cur);
			}
		}
		return b.toString();
	}

	/**
	 * Escape those chars that are not http friendly.<br>
	 * <br>
	 * See JCF {@link java.net.URI} comments.
	 *
	 * @param uriNormString
	 * @return The escaped path string for encoding in an URI.
	 */
	static public String urlPathEscapeEncodeHTTP(String uriNormString) {
		StringBuilder b = new StringBuilder();
		int max = uriNormString.length();
		for (int i = 0; i < max; i++) {
			char cur = uriNormString.charAt(i);
			if (cur == ' ') {
				// explicitly escape space
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur == '<') {
				// explicitly escape <
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur == '>') {
				// explicitly escape >
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur == '"') {
				// explicitly escape "
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur == '#') {
				// explicitly escape fragment separator
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur == '%') {
				// keep existing escape sequences
				b.append(cur);
			} else if (cur <= 0x001F) {
				// below control characters:
				b.append(new String(HexTools.byteToHexLower[cur]));
			} else if (cur >= 0x0080 && cur <= 0x07FF) {
				// two byte UTF-8 sequence:
				b.append(new String(HexTools.byteToHexLower[192 | (cur >> 6)]));
				b.append(new String(HexTools.byteToHexLower[128 | (cur & 63)]));
			} else if (cur > 0x07FF) {
				// three byte UTF-8 sequence:
				b.append(new String(HexTools.byteToHexLower[224 | (cur >> 12)]));
				b.append(new String(HexTools.byteToHexLower[128 | ((cur >> 6) & 63)]));
				b.append(new String(HexTools.byteToHexLower[128 | (cur & 63)]));
			} else {
				// single byte sequence:
				b.append(cur);
			}
		}
		return b.toString();
	}

	/**
	 * Return a form encoded string from the parameter value.
	 * <p>
	 * For details see the info in JCF {@link java.net.URLEncoder} (The URLEncoder class is used
	 * to convert a String to an application/x-www-form-urlencoded MIME format.)
	 * 
	 * @param queryString
	 * @return The form encoded string.
	 */
	static public String urlQueryFormEncode(String queryString) {
		StringBuilder b = new StringBuilder();
		int max = queryString.length();
		for (int i = 0; i < max; i++) {
			char current = queryString.charAt(i);
			if ('A' <= current && current <= 'Z') {
				// Alphabetic characters stay unchanged
				b.append(current);
			} else if ('a' <= current && current <= 'z') {
				// Alphabetic characters stay unchanged
				b.append(current);
			} else if ('0' <= current && current <= '9') {
				// Numeric characters stay unchanged
				b.append(current);
			} else if (current == ' ') {
				// The space character ' ' is changed to a plus sign '+'.
				b.append('+');
			} else if (current <= 0x7F) {
				// default utf-8 single byte sequence:
				b.append(new String(HexTools.byteToHexLower[current]));
			} else if (current <= 0x07FF) {
				// default utf-8 two byte sequence:
				b.append(new String(HexTools.byteToHexLower[0xC0 | (current >> 6)]));
				b.append(new String(HexTools.byteToHexLower[0x80 | (current & 63)]));
			} else {
				// default utf-8 three byte sequence:
				b.append(new String(HexTools.byteToHexLower[0xE0 | (current >> 12)]));
				b.append(new String(HexTools.byteToHexLower[0x80 | ((current >> 6) & 63)]));
				b.append(new String(HexTools.byteToHexLower[0x80 | (current & 63)]));
			}
		}
		return b.toString();
	}

	/**
	 * Form encode each key and value of a query, keeping the "&amp;" and "=" separators.
	 *
	 * @param queryString
	 * @return The encoded query string.
	 */
	private static String urlQueryEncodeParameters(String queryString) {
		StringBuilder b = new StringBuilder();
		StringTokenizer tokens = new StringTokenizer(queryString, "&=", true);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if (token.equals("&") || token.equals("=")) {
				b.append(token);
			} else {
				b.append(urlQueryFormEncode(token));
			}
		}
		return b.toString();
	}

	public static void wait(URL url, long pollInterval, long stabilizeTime, long timeout) throws IOException {
		// A waitLength of 0 accepts any connection whose length is known; an unknown length of -1
		// still counts as too short.
		wait(url, 0, pollInterval, stabilizeTime, timeout);
	}

	/**
	 * Try to wait until a given url is an valid, readable resolvable object.
	 * 
	 * Use <code>pollInterval</code> to grant access attemps and check for the document to become
	 * available.
	 * 
	 * If a url can be opened and the <code>contentLength</code> is at least <code>waitLength</code>,
	 * the url is reopened after <code>stabilizeTime</code> until its <code>contentLength</code> no
	 * longer changes.
	 * 
	 * @param url
	 * @param waitLength
	 * @param pollInterval
	 * @param stabilizeTime
	 * @param timeout
	 * @throws IOException
	 */
	public static void wait(URL url, long waitLength, long pollInterval, long stabilizeTime, long timeout) throws IOException {
		long startTime = System.currentTimeMillis();
		URLConnection con = null;
		try {
			while (true) {
				// check if a connection could be established
				con = url.openConnection();
				// getContentLength returns -1 when unknown or unreachable, which is below any
				// waitLength of 0 or more.
				if (con.getContentLength() < waitLength) {
					// can't open the url or to short
					closeConnection(con);
				} else {
					// stabilize content length
					if (stabilizeTime > 0) {
						long contentLength0 = -1, contentLength1 = con.getContentLength();
						// Starts at -1 so at least one sleep and reopen happen; the loop ends only
						// when two readings agree, with no timeout check.
						while (contentLength0 != contentLength1) {
							closeConnection(con);
							contentLength0 = contentLength1;
							Thread.sleep(stabilizeTime);
							con = url.openConnection();
							contentLength1 = con.getContentLength();
						}
					}
					// url valid check passed
					return;
				}
				// url not yet valid, poll and wait
				if ((timeout > 0) && (System.currentTimeMillis() > (startTime + timeout))) {
					// couldn't wait - timeout
					throw new IOException("timeout waiting for " + url.toString());
				}
				Thread.sleep(pollInterval);
			}
		} catch (InterruptedException e) {
			throw new IOException("interrupted waiting for " + url.toString());
		} finally {
			// Closes the last connection, also on success after the stabilize loop.
			closeConnection(con);
		}
	}

}
