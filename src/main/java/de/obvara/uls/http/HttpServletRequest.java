/*
 * Adapts one parsed HTTP request to the servlet request API. prepare() reads the request line and
 * headers from the raw input and stores them. Until that happens, the header-based getters return
 * "" or an empty enumeration. When a servlet mapping is chosen, setServletMap cuts the request URI
 * after the context path into a URL-decoded servletPath and pathInfo, and triggersMap decides
 * which mapping patterns match. Parameters come from the query string and from form-urlencoded
 * POST bodies. The session id comes from a JSESSIONID cookie or from a ;jsessionid path parameter.
 */
package de.obvara.uls.http;

import de.obvara.servlet.common.CookieParser;
import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.uls.container.ULSAbstractMap;
import de.obvara.uls.container.ULSServletMap;
import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * A request context specific for HTTP requests
 * 
 */
public abstract class HttpServletRequest extends ULSServletRequest implements
		javax.servlet.http.HttpServletRequest {
	/**
	 * Cookie name that getRequestedSessionId checks first.
	 */
	static final String COOKIE_JSESSIONID = "JSESSIONID";

	public static String HEADER_COOKIE = "Cookie";

	public static String HEADER_SET_COOKIE = "Set-Cookie";

	/**
	 * Key looked up among the path parameters after the first ';' of the request URI, used only
	 * when no cookie carries the session id.
	 */
	static final String PARAMETER_JSESSIONID = "jsessionid";

	/**
	 * Parsed request line and headers. It is null until prepare has run, and each header-based
	 * getter checks for that before use.
	 */
	private HttpRequestHeader header;

	/**
	 * Set by setServletMap. It is already URL-decoded, and null when the mapping leaves no extra
	 * path.
	 */
	private String pathInfo;

	private String servletPath;

	/**
	 * The default constructor.
	 * 
	 * @param event
	 */
	public HttpServletRequest(ULSEvent event) {
		super(event);
	}

	/**
	 * @param response
	 * @return false
	 * 
	 * @exception IOException
	 * @exception ServletException
	 */
	public boolean authenticate(javax.servlet.http.HttpServletResponse response)
			throws IOException, ServletException {
		return false;
	}

	/**
	 * @return null
	 */
	public String changeSessionId() {
		return null;
	}

	@Override
	protected Map createParameters() {
		// Starts from the parent's map and adds the query-string pairs, decoded as ISO-8859-1,
		// before any body is looked at.
		Map parameters = super.createParameters();
		// simple get request query parameters
		URLTools.parseParameters(parameters, getQueryString(), "ISO_8859_1");
		// for a get request this is all we need to know
		if (isAccessed()) {
			return parameters;
		}
		// Only POST bodies are read, so any other method keeps just the query pairs.
		if (!getMethod().equals("POST")) {
			return parameters;
		}
		// generic post with wwwformurlencoded content type
		String contentType = getContentType();
		// The prefix test accepts a media type with parameters, e.g.
		// "application/x-www-form-urlencoded; charset=UTF-8".
		if ((contentType == null)
				|| !contentType.startsWith("application/x-www-form-urlencoded")) {
			return parameters;
		}
		// An IOException while reading the body is swallowed, so the caller still gets the query
		// pairs already added.
		try {
			StringWriter w = new StringWriter();
			StreamTools.copyEncoded(getReader(), false, w, true);
			// The charset parameter of the content type picks the decoding; with "charset=UTF-8"
			// the body pairs decode as UTF-8, and without one they fall back to ISO-8859-1.
			URLTools.parseParameters(parameters, w.toString(), HttpTools
					.getHeaderParameter(contentType, "charset", "ISO_8859_1"));
		} catch (IOException e) {
			// ignore
		}
		return parameters;
	}

	/**
	 * @return "http.archive"
	 */
	public String getArchiveFileName() {
		return "http.archive";
	}

	/**
	 * @see javax.servlet.ServletRequest#getAsyncContext()
	 */
	@Override
	public AsyncContext getAsyncContext() {
		return super.getAsyncContext();
	}

	/**
	 * @return null
	 */
	public String getAuthType() {
		return null;
	}

	@Override
	public int getContentLength() {
		return getIntHeader("content-length");
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContextPath() {
		// This path is the prefix that setServletMap strips and that triggersMap prepends to
		// pattern paths.
		return getServletContext().getPath();
	}

	/**
	 * A request may carry several Cookie headers, each holding several cookies. Each header is
	 * parsed by a fresh CookieParser, and a header that fails to parse is skipped while the others
	 * are kept. With no Cookie header the result is an empty array, not null.
	 */
	public Cookie[] getCookies() {
		List cookies = new ArrayList();
		Enumeration e = getHeaders(HEADER_COOKIE);
		while (e.hasMoreElements()) {
			String cookie = (String) e.nextElement();
			try {
				cookies.addAll(new CookieParser().parse(new StringReader(
						cookie)));
			} catch (IOException eio) {
				// ignore
			}
		}
		return (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
	}

	/**
	 * @return -1
	 */
	public long getDateHeader(String name) {
		return -1;
	}

	/**
	 * @return Returns the header.
	 */
	protected HttpRequestHeader getHeader() {
		return header;
	}

	public String getHeader(String name) {
		if (getHeader() == null) {
			// Returns "" rather than null before prepare, so callers can call string methods
			// without a null check.
			return "";
		}
		return getHeader().getFirstHeader(name);
	}

	public Enumeration getHeaderNames() {
		if (getHeader() == null) {
			return Collections.emptyEnumeration();
		}
		return Collections.enumeration(getHeader().getHeaderNames());
	}

	public Enumeration getHeaders(String name) {
		if (getHeader() == null) {
			return Collections.emptyEnumeration();
		}
		List values = getHeader().getHeaders(name);
		// A name with no values gives an empty enumeration rather than null.
		if (values == null) {
			values = new ArrayList();
		}
		return Collections.enumeration(values);
	}

	public int getIntHeader(String name) {
		String value = getHeader(name);
		// A missing header gives -1. Any other value goes to Integer.parseInt, so a non-numeric
		// value throws NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value);
	}

	public String getMethod() {
		if (getHeader() == null) {
			return "";
		}
		return getHeader().getMethod();
	}

	/**
	 * @see javax.servlet.http.HttpServletRequest#getPart(java.lang.String)
	 */
	public Part getPart(String name) throws IOException, ServletException {
		return null;
	}

	/**
	 * @see javax.servlet.http.HttpServletRequest#getParts()
	 */
	public Collection<Part> getParts() throws IOException, ServletException {
		return null;
	}

	/**
	 * @return Returns the pathInfo.
	 */
	public String getPathInfo() {
		return pathInfo;
	}

	public String getPathTranslated() {
		if (getPathInfo() == null) {
			return null;
		}
		// Maps the extra path onto a file-system path through the context of the servlet config.
		return getServletConfig().getServletContext().getRealPath(getPathInfo());
	}

	public String getProtocol() {
		if (getHeader() == null) {
			return "";
		}
		return getHeader().getVersion();
	}

	public String getQueryString() {
		if (getHeader() == null) {
			return "";
		}
		return getHeader().getUrl().getQuery();
	}

	public String getRemoteUser() {
		return null;
	}

	/**
	 * Trace for the URI "/app/page;jsessionid=abc" with no JSESSIONID cookie: the semicolon index
	 * is 9, the part after it is "jsessionid=abc", the parser yields {jsessionid=abc}, and the
	 * result is "abc". A ';' at index 0 or at the very end is not parsed.
	 */
	public String getRequestedSessionId() {
		String sessionid = null;
		Cookie[] cookies = getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals(COOKIE_JSESSIONID)) {
					sessionid = cookies[i].getValue();
					break;
				}
			}
		}
		if (sessionid == null) {
			String uri = getRequestURI();
			int semiColon = uri.indexOf(";");
			if (semiColon > 0) {
				if (uri.length() > semiColon + 1) {
					String part = uri.substring(semiColon + 1);
					try {
						Map parameters = new PathParameterParser().parse(new StringReader(part));
						sessionid = (String) parameters.get(PARAMETER_JSESSIONID);
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return sessionid;
	}

	public String getRequestURI() {
		if (getHeader() == null) {
			return "";
		}
		return getHeader().getUrl().getPath();
	}

	public StringBuffer getRequestURL() {
		StringBuffer url = new StringBuffer();
		url.append(getScheme());
		url.append(":");
		url.append("//");
		url.append(getServerName());
		url.append(":");
		url.append(getServerPort());
		url.append(getRequestURI());
		return url;
	}

	public String getScheme() {
		if (getHeader() == null) {
			return "";
		}
		return getHeader().getUrl().getProtocol();
	}

	/**
	 * The servlet context discriminator for HTTP requests is the requestURI
	 * thus ignoring query parameters and protocol information.
	 * 
	 * @return The request URI.
	 */
	@Override
	public String getServletContextDiscriminator() {
		return getRequestURI();
	}

	/**
	 * @return Returns the servletPath.
	 */
	public String getServletPath() {
		return servletPath;
	}

	public Principal getUserPrincipal() {
		return null;
	}

	/**
	 * These session-id source flags report false even when getRequestedSessionId finds an id.
	 */
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	public boolean isUserInRole(String role) {
		return false;
	}

	public void login(String username, String password) throws ServletException {
	}

	public void logout() throws ServletException {
	}

	/**
	 * @throws IOException
	 */
	@Override
	public void prepare() throws IOException {
		// The parent is prepared first, then the header is read. Header-based getters, and so
		// parameter parsing, give real values only after this step.
		super.prepare();
		setHeader(prepareHeaderInformation());
	}

	/**
	 * read the initial HTTP headers.
	 * 
	 * @return
	 */
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		InputStream in = getRawInput();
		try {
			return HttpRequestHeader.parseHeader(in);
		} catch (HttpException e) {
			// Only the message of the HttpException is kept in the IOException.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Set the header.
	 * 
	 * @param header
	 */
	protected void setHeader(HttpRequestHeader header) {
		this.header = header;
	}

	/**
	 * Set the path information.
	 * 
	 * @param pathInfo
	 *            The pathInfo to set.
	 */
	protected void setPathInfo(String pathInfo) {
		// An empty value becomes null, so getPathInfo reports no extra path instead of "". The
		// path is decoded with the request character encoding. When that encoding is unsupported,
		// it falls back to the single-argument decode.
		if (pathInfo == null || pathInfo.length() == 0) {
			this.pathInfo = null;
		} else {
			try {
				this.pathInfo = URLDecoder.decode(pathInfo,
						getCharacterEncoding());
			} catch (UnsupportedEncodingException e) {
				this.pathInfo = URLDecoder.decode(pathInfo);
			}
		}
	}

	@Override
	protected void setServletMap(ULSServletMap map) {
		super.setServletMap(map);
		String requestURI = getRequestURI();
		// Example: context "/app" and URI "/app/files/a%20b.txt" give the remainder
		// "/files/a%20b.txt". A wildcard mapping with path part "/files" yields servletPath
		// "/files" and pathInfo "/a b.txt". Default and exact mappings put the whole remainder
		// into servletPath and leave pathInfo null.
		String pathInfo = requestURI.substring(getContextPath().length());
		if (map.isDefaultServlet()) {
			setServletPath(pathInfo);
			setPathInfo(null);
		} else if (map.isWildcardPath()) {
			// The servlet path must be set before the next line, which cuts the remainder by the
			// length of the decoded servlet path.
			setServletPath(map.getPathPart());
			setPathInfo(pathInfo.substring(getServletPath().length()));
		} else {
			setServletPath(pathInfo);
			setPathInfo(null);
		}
	}

	/**
	 * Set the servletPath.
	 * 
	 * @param servletPath
	 *            The servletPath to set.
	 */
	protected void setServletPath(String servletPath) {
		// null stays null. Any other value is decoded like pathInfo, with the same fallback.
		if (servletPath != null) {
			try {
				this.servletPath = URLDecoder.decode(servletPath,
						getCharacterEncoding());
			} catch (UnsupportedEncodingException e) {
				this.servletPath = URLDecoder.decode(servletPath);
			}
		} else {
			this.servletPath = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return super.toString() + " URI:'" + getRequestURI() + "'";
	}

	/**
	 * @param entry
	 * @return If entry matches this request.
	 */
	@Override
	protected boolean triggersMap(ULSAbstractMap entry) {
		if (entry.getPattern().equals("/*") || entry.getPattern().equals("/")) {
			return true;
		}
		String requestURI = getRequestURI();
		if (entry.isWildcardPath()) {
			// Prefix match that includes the context path, e.g. "/app" + "/files" matches
			// "/app/files/x".
			return requestURI.startsWith(getContextPath() + entry.getPathPart());
		} else if (entry.isWildcardExtension()) {
			// Extension match on the URI end without the context path, e.g. path part ".jsp"
			// matches "/app/a/b.jsp".
			return requestURI.endsWith(entry.getPathPart());
		} else {
			// Any other pattern must equal the whole URI once the context path is prepended.
			return requestURI.equals(getContextPath() + entry.getPathPart());
		}
	}

	public <T extends HttpUpgradeHandler > T upgrade (Class<T> handlerClass) throws IOException,
			ServletException {
		return null;
	}

	@Override
	protected void writeHTTPHeader(OutputStream out) throws IOException {
	}

}
