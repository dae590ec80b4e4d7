/*
 * Adapts a ULSEvent to the servlet request interface: server and remote data come from the event,
 * parameters are built once through createParameters, and attributes live in a map made on first
 * use. Input is read either as a stream or as a reader, never both, and terminate closes whichever
 * was opened. getSession finds or creates a session through the servlet context and marks it
 * active until terminate touches it and marks it inactive again. writeHTTPHeader and
 * writeULSHeader emit the fixed text headers.
 */
package de.obvara.uls.container;

import de.obvara.servlet.common.ServletRequestAttributesResolver;
import de.obvara.servlet.common.ServletRequestParamsResolver;
import de.obvara.servlet.common.ServletRequestResolver;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.string.StringTools;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.kernel.ULSRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A base class for all request implementations.
 * 
 */
public abstract class ULSServletRequest extends ULSRequest implements
		ServletRequest {

	/**
	 * Null until the first setAttribute; the getters and removeAttribute treat null as an empty
	 * map.
	 */
	private Map attributes;

	/**
	 * Filled either by setCharacterEncoding, by setServletMap from the config's source encoding,
	 * or on first read from the file.encoding system property.
	 */
	private String characterEncoding;

	/**
	 * Only one of input and reader is ever set; whichever is requested first makes the other
	 * getter throw IllegalStateException.
	 */
	private ServletInputStream input;

	/**
	 * Values are either Lists or single objects; getParameter and getParameterValues handle both
	 * shapes.
	 */
	private Map parameters;

	/**
	 * Cached after the first lookup or creation, so later getSession calls return the same
	 * session.
	 */
	private ULSSession session;

	private BufferedReader reader;

	private ULSServletResponse response;

	private ULSServletConfig servletConfig;

	private ULSServletContext servletContext;

	public ULSServletRequest(ULSEvent event) {
		super(event);
	}

	/**
	 * Builds a new wrapper on every call; getInputStream caches the result so the raw input is
	 * wrapped once.
	 */
	protected ServletInputStream createInputStream() throws IOException {
		return new ULSServletInputStreamWrapper(getRawInput(), this);
	}

	/**
	 * Calls createInputStream directly, leaving input null so getReader stays the only opened
	 * view. The charset is fixed when the reader is built, so a later setCharacterEncoding does
	 * not change it.
	 */
	protected BufferedReader createReader() throws IOException {
		return new BufferedReader(new InputStreamReader(createInputStream(),
				getCharacterEncoding()));
	}

	/**
	 * A {@link IStringEvaluator} representing the http attributes.
	 * 
	 * @return The attributes resolver.
	 */
	@Override
	public Object createRequestAttributesResolver() {
		return new ServletRequestAttributesResolver(this);
	}

	/**
	 * A {@link IStringEvaluator} for the http param section.
	 * 
	 * @return The params resolver.
	 */
	@Override
	public IStringEvaluator createRequestParamsResolver() {
		return new ServletRequestParamsResolver(this);
	}

	/**
	 * A {@link IStringEvaluator} for the http request.
	 * 
	 * @return The request resolver.
	 */
	@Override
	public Object createRequestResolver() {
		return new ServletRequestResolver(this);
	}

	public String getArchiveFileName() {
		return "archive";
	}

	@Override
	public AsyncContext getAsyncContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(name);
	}

	@Override
	public Enumeration getAttributeNames() {
		if (attributes == null) {
			return Collections.emptyEnumeration();
		}
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public String getCharacterEncoding() {
		if (characterEncoding == null) {
			// The default is stored, so later calls keep returning it even if the system property
			// changes.
			characterEncoding = System.getProperty("file.encoding");
		}
		return characterEncoding;
	}

	@Override
	public int getContentLength() {
		return -1;
	}

	@Override
	public long getContentLengthLong() {
		return -1;
	}

	@Override
	public String getContentType() {
		return "text/plain";
	}

	@Override
	public DispatcherType getDispatcherType() {
		return null;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		if (reader != null) {
			throw new IllegalStateException("reader already requested");
		}
		if (input == null) {
			input = createInputStream();
		}
		return input;
	}

	@Override
	public String getLocalAddr() {
		return null;
	}

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	public Enumeration getLocales() {
		return Collections.enumeration(Collections.singleton(getLocale()));
	}

	@Override
	public String getLocalName() {
		return null;
	}

	@Override
	public int getLocalPort() {
		return 0;
	}

	@Override
	public String getParameter(String name) {
		// A List value yields its first element, e.g. ["a", "b"] gives "a"; any other value is
		// turned into text with toString.
		Object o = getParameters().get(name);
		if (o == null) {
			return null;
		}
		if (o instanceof List) {
			o = ((List) o).get(0);
			if (o == null) {
				return null;
			}
		}
		return o.toString();
	}

	@Override
	public Map getParameterMap() {
		// Returns the live cached map, so changes made through it show in later getParameter
		// calls.
		return getParameters();
	}

	@Override
	public Enumeration getParameterNames() {
		return Collections.enumeration(getParameters().keySet());
	}

	protected Map getParameters() {
		if (parameters == null) {
			parameters = createParameters();
		}
		return parameters;
	}

	@Override
	public String[] getParameterValues(String name) {
		Object o = getParameters().get(name);
		if (o == null) {
			return null;
		}
		if (o instanceof List) {
			List list = (List) o;
			// Every list element must be a String or toArray throws ArrayStoreException. A
			// non-list value (an event parameter such as "mayRetry") is given as text.
			return (String[]) list.toArray(new String[list.size()]);
		}
		return new String[] { String.valueOf(o) };
	}

	@Override
	public String getProtocol() {
		return "";
	}

	@Override
	public BufferedReader getReader() throws IOException {
		if (input != null) {
			throw new IllegalStateException(
					"servlet input stream already requested");
		}
		if (reader == null) {
			reader = createReader();
		}
		return reader;
	}

	@Override
	public String getRealPath(String path) {
		return null;
	}

	@Override
	public String getRemoteAddr() {
		return getEvent().getRemoteAddr();
	}

	@Override
	public String getRemoteHost() {
		return getEvent().getRemoteHost();
	}

	@Override
	public int getRemotePort() {
		return 0;
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	protected String getRequestedSessionId() {
		return null;
	}

	protected ULSServletResponse getResponse() {
		return response;
	}

	@Override
	public String getScheme() {
		return "";
	}

	@Override
	public String getServerName() {
		return getEvent().getServerName();
	}

	@Override
	public int getServerPort() {
		return getEvent().getServerPort();
	}

	public ULSServletConfig getServletConfig() {
		return servletConfig;
	}

	@Override
	public ULSServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * The servlet context descriminator this request belongs to. All calls to
	 * {@link #getServletContext()} with the same discriminator should return the
	 * same servlet context. All calls with different descriminator should
	 * result in different servlet contexts.
	 * 
	 * @return The servlet context discriminator. This should really be the most
	 *         specific part of the servlet name (without any path information).
	 */
	public abstract String getServletContextDiscriminator();

	public HttpSession getSession() {
		return getSession(true);
	}

	/**
	 * Synchronized so the cache check and any creation happen as one step. Once the event is done
	 * no lookup happens and only an already cached session is returned. Marking the session active
	 * makes its isExpired report false while the request uses it.
	 */
	public synchronized HttpSession getSession(boolean create) {
		if (session == null) {
			if (!getEvent().isDone()) {
				session = getServletContext().lookupSession(
						getRequestedSessionId());
				if ((session == null) && create) {
					session = getServletContext().createSession(
							getRequestedSessionId());
				}
				if (session != null) {
					session.setActive(true);
				}
			}
		}
		return session;
	}

	/**
	 * True once either the input stream or the reader has been handed out.
	 */
	protected boolean isAccessed() {
		return (input != null) || (reader != null);
	}

	@Override
	public boolean isAsyncStarted() {
		return false;
	}

	@Override
	public boolean isAsyncSupported() {
		return false;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public void removeAttribute(String name) {
		if (attributes != null) {
			attributes.remove(name);
		}
	}

	@Override
	public void setAttribute(String name, Object value) {
		if (attributes == null) {
			attributes = new HashMap<Object, Object>();
		}
		attributes.put(name, value);
	}

	@Override
	public void setCharacterEncoding(String characterEncoding) {
		this.characterEncoding = characterEncoding;
	}

	protected void setResponse(ULSServletResponse response) {
		this.response = response;
	}

	protected void setServletConfig(ULSServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

	protected void setServletContext(ULSServletContext servletContext) {
		this.servletContext = servletContext;
	}

	protected void setServletMap(ULSServletMap map) {
		// A null source encoding leaves the current or default encoding in place.
		ULSServletConfig servletConfig = map.getServletConfig();
		setServletConfig(servletConfig);
		if (servletConfig.getSourceEncoding() != null) {
			setCharacterEncoding(servletConfig.getSourceEncoding());
		}
	}

	/**
	 * Is used to determinate if this request should trigger the given map
	 * handling.
	 * 
	 * @param map
	 *            The map to test for triggering.
	 * 
	 * @return <code>true</code> if this servlet should be choosen by the given
	 *         map.
	 */
	protected abstract boolean triggersMap(ULSAbstractMap map);

	@Override
	public AsyncContext startAsync() throws IllegalStateException {
		return null;
	}

	@Override
	public AsyncContext startAsync(ServletRequest servletRequest,
			ServletResponse servletResponse) throws IllegalStateException {
		return null;
	}

	@Override
	protected void terminate() {
		// Close failures are swallowed so that the session is still released and super.terminate
		// still runs.
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				// ignore
			}
		}
		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {
				// ignore
			}
		}
		if (session != null) {
			// touch restarts the session's expiration and updates its last access time;
			// setActive(false) lets expiration checks apply again.
			session.touch();
			session.setActive(false);
		}
		super.terminate();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Request ");
		buffer.append("server:'");
		buffer.append(getServerName());
		buffer.append("' port:'");
		buffer.append(getServerPort());
		buffer.append("' protocol:'");
		buffer.append(getProtocol());
		buffer.append("'");
		return buffer.toString();
	}

	protected void writeHTTPHeader(OutputStream outputStream)
			throws IOException {
		if (outputStream == null) {
			return;
		}
		// The request line is followed by two line separators, the second one ending the header
		// block with an empty line; getBytes uses the platform default charset.
		outputStream.write("POST * HTTP/1.0".getBytes());
		outputStream.write(StringTools.LS.getBytes());
		outputStream.write(StringTools.LS.getBytes());
	}

	protected void writeULSHeader(OutputStream outputStream) throws IOException {
		if (outputStream == null) {
			return;
		}
		// Three lines: the version marker, the config class name and the servlet class name.
		// Without a config the two names are omitted, leaving each key followed only by a space.
		outputStream.write("%ULS-2.7".getBytes());
		outputStream.write(StringTools.LS.getBytes());
		outputStream.write("%servletwrapper ".getBytes());
		if (getServletConfig() != null) {
			outputStream.write(getServletConfig().getClass().getName()
					.getBytes());
		}
		outputStream.write(StringTools.LS.getBytes());
		outputStream.write("%servletclass ".getBytes());
		if (getServletConfig() != null) {
			outputStream.write(getServletConfig().getServlet().getClass()
					.getName().getBytes());
		}
		outputStream.write(StringTools.LS.getBytes());
	}

}
