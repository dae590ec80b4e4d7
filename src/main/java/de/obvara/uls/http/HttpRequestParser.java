package de.obvara.uls.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Keeps parse state in fields, so one instance must not parse concurrently.
 */
public class HttpRequestParser {

	private HttpRequestHeader requestHeader;

	private boolean eof = false;

	public HttpRequestParser() {
		super();
	}

	/**
	 * parse the Header from the given input stream
	 * 
	 * @param stream
	 *            an InputStream to read from
	 * @return the parsed request header
	 * @throws HttpException
	 *             thrown if something happens while parsing
	 */
	public HttpRequestHeader parse(InputStream stream) throws HttpException {
		String tempString;
		requestHeader = new HttpRequestHeader();
		parseRequestLine(stream);
		tempString = parseHeaderLine(stream);
		// The header block ends at the first empty line or at end of stream.
		while ((tempString.length() != 0) && !eof) {
			tempString = parseHeaderLine(stream);
		}
		return this.requestHeader;
	}

	/**
	 * read in a header line from stream
	 * 
	 * @param stream
	 *            the stream to read from
	 * @return the read header line
	 */
	private String parseHeaderLine(InputStream stream) throws HttpException {
		int colonIndex;
		String fieldValue;
		String fieldName;
		String headerLine;
		headerLine = parseLine(stream);
		if (headerLine.length() != 0) {
			headerLine = headerLine.trim();
			colonIndex = headerLine.indexOf(':');
			// Lines with no colon, or starting with one, are dropped. Repeated names are added,
			// not replaced.
			if (colonIndex > 0) {
				fieldName = headerLine.substring(0, colonIndex);
				fieldValue = headerLine.substring(colonIndex + 1,
						headerLine.length()).trim();
				requestHeader.addHeader(fieldName, fieldValue);
			}
		}
		return headerLine;
	}

	/**
	 * read in a single header line from the given stream
	 * 
	 * @param stream
	 *            the stream to read from
	 * @return a String with the header line
	 */
	private String parseLine(InputStream stream) throws HttpException {
		// Reads one byte per char. CR is dropped wherever it appears and LF ends the line, so both
		// CRLF and bare LF work. At end of stream the partial line is returned and eof is set.
		StringWriter result = new StringWriter(512);
		try {
			int readin = stream.read();
			while (true) {
				if (readin < 0) {
					eof = true;
					break;
				} else if (readin == '\n') {
					break;
				} else if (readin != '\r') {
					result.write(readin);
				}
				readin = stream.read();
			}
		} catch (IOException ioe) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST,
					"Can't read from input");
		}
		return result.toString();
	}

	/**
	 * parse the Requestline (method, uri, version) from the given stream
	 * 
	 * @param stream
	 *            the stream to read from
	 */
	private void parseRequestLine(InputStream stream) throws HttpException {
		String tempString;
		tempString = parseLine(stream);
		// Skips empty lines before the request line.
		while ((tempString.length() == 0) && !eof) {
			tempString = parseLine(stream);
		}
		try {
			StringTokenizer tokenizer = new StringTokenizer(tempString);
			// Two tokens are method and version, with the URL set to "/", e.g. "GET HTTP/1.0".
			// Fewer tokens throw NoSuchElementException, giving 400, and tokens after the third
			// are ignored.
			if (tokenizer.countTokens() == 2) {
				// kurzer request
				requestHeader.setMethod(tokenizer.nextToken());
				// uri hier auf "/" setzen...
				requestHeader.setRequestURL("/");
				requestHeader.setVersion(tokenizer.nextToken());
			} else {
				// normaler request
				requestHeader.setMethod(tokenizer.nextToken());
				requestHeader.setRequestURL(tokenizer.nextToken());
				requestHeader.setVersion(tokenizer.nextToken());
			}
		} catch (NoSuchElementException e) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST,
					"Bad Request format");
		}
		// Rejects an empty URL with 400.
		if (requestHeader.getRequestURL() == null
				|| "".equals(requestHeader.getRequestURL())) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST,
					"URI undefined");
		}
	}
}
