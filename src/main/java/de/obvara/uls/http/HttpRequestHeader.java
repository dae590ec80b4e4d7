package de.obvara.uls.http;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

public class HttpRequestHeader extends HttpHeader {
	private String method;

	private String requestURL;

	private URL url;

	public HttpRequestHeader() {
		super();
	}

	public String getMethod() {
		return this.method;
	}

	public String getRequestURL() {
		return this.requestURL;
	}

	/**
	 * parse the Header from the given input stream
	 * 
	 * @param in
	 *            an InputStream to read from
	 * @throws HttpException
	 *             thrown if something happens while parsing
	 */
	public static HttpRequestHeader parseHeader(InputStream in)
			throws HttpException {
		HttpRequestParser parser = new HttpRequestParser();
		return parser.parse(in);
	}

	/**
	 * set the Method String
	 * 
	 * @param method
	 *            HTTP Command String
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Prepend a prefix to the file part of the parsed request URL.
	 * 
	 * @param prefix
	 *            the prefix to prepend; nothing happens if null
	 */
	public void prefixURI(String prefix) {
		if (prefix == null) {
			return;
		}

		// getFile() includes the query, so prefix "/app" on "/x?y=1" gives "/app/x?y=1". The URL
		// must already be set; if the new URL is malformed, the old one stays.
		String fullPath = prefix + getUrl().getFile();
		try {
			this.setRequestURL(new URL(getUrl(), fullPath));
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * set the Request URL: it is checked and parsed
	 * 
	 * @param url
	 *            the URLString to set note that this should be called with an
	 *            url String
	 */
	public void setRequestURL(String url) {
		this.requestURL = url;
		if (this.requestURL == null) {
			this.requestURL = "";
		}
		try {
			URL requestURL = new URL("http", "localhost", -1, "");
			this.url = new URL(requestURL, this.requestURL);
		} catch (MalformedURLException murlex) {
		}
	}

	public URL getUrl() {
		return url;
	}

	@Override
	public void sendHeader(PrintWriter writer) {
		String crlf = "\r\n";

		writer.print(getMethod());
		writer.print(" ");
		writer.print(url.getFile());
		writer.print(" ");
		// A bare version like "1.1" is sent as "HTTP/1.1". Each header value goes on its own line,
		// and an empty line ends the header.
		if (getVersion().indexOf("HTTP") < 0) {
			writer.print("HTTP/");
		}
		writer.print(getVersion());
		writer.print(crlf);
		for (String name : (Set<String>) getHeaderNames()) {
			Iterator it = getHeaders(name).iterator();
			while (it.hasNext()) {
				writer.print(name);
				writer.print(": ");
				writer.print((String) it.next());
				writer.print(crlf);
			}
		}
		writer.print(crlf);
	}

	/**
	 * Replaces only the parsed URL; the string from getRequestURL() is left unchanged.
	 */
	public void setRequestURL(URL url) {
		this.url = url;
	}
}
