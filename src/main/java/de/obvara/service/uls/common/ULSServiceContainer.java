package de.obvara.service.uls.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import de.obvara.document.model.IDocument;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerSession;
import de.obvara.service.container.IServiceContainerSessionRegistry;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;
import de.obvara.uls.container.ULSException;
import de.obvara.uls.http.HttpListener;
import de.obvara.uls.kernel.IHandler;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.kernel.ULSListener;

/**
 * A service container whose connector is a ULS listener (HTTP, TCP, hot folder, mailbox, port
 * 9100, JMS). Each event becomes a service request: the service is named by the "_service"
 * parameter or the first path segment after the listener's URI prefix, else it is the only
 * service of the container; the operation is "_name" or the next segment; the parameters are the args, the request
 * body is "content" and the event is "event". The result is written to the event's response
 * (bytes and streams as they are, a timestamp DER encoded, other values as text).
 * <p>
 * The listener is configured by the "listener" child ({@code class} attribute names it).
 */
public class ULSServiceContainer extends CommonServiceContainer implements IHandler {

	public static final String ARG_CONTENT = "content"; //$NON-NLS-1$

	public static final String ARG_EVENT = "event"; //$NON-NLS-1$

	public static final String ARG_NAME = "_name"; //$NON-NLS-1$

	public static final String ARG_SERVICE = "_service"; //$NON-NLS-1$

	private ULSListener listener;

	public ULSServiceContainer() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Reconfiguring keeps an existing listener, set by setListener or an earlier call, and
		// configures it again.
		super.configure(element);
		IElement listenerElement = element.element("listener"); //$NON-NLS-1$
		if (listenerElement != null) {
			try {
				if (listener == null) {
					listener = createListener();
				}
				// A createListener that returns null leaves the listener element unused.
				if (listener != null) {
					listener.configure(listenerElement);
				}
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	/**
	 * A parameter with one value becomes a string, one with several becomes a list: ?a=1&b=2&b=3
	 * gives a "1" and b ["2", "3"].
	 */
	protected IArgs createArgs(ULSEvent event, ServletRequest request, String[] path) throws IOException {
		IArgs args = Args.create();
		if (request != null) {
			for (Map.Entry<?, ?> parameter : ((Map<?, ?>) request.getParameterMap()).entrySet()) {
				Object value = parameter.getValue();
				if (value instanceof String[]) {
					String[] values = (String[]) value;
					value = values.length == 1 ? values[0] : java.util.Arrays.asList(values);
				} else if (value instanceof List && ((List<?>) value).size() == 1) {
					value = ((List<?>) value).get(0);
				}
				args.put(String.valueOf(parameter.getKey()), value);
			}
			try {
				InputStream in = hasContent(request) ? request.getInputStream() : null;
				if (in != null) {
					// The whole body is buffered in memory; an empty body adds no "content".
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					in.transferTo(content);
					if (content.size() > 0) {
						args.put(ARG_CONTENT, content.toByteArray());
					}
				}
			} catch (IllegalStateException e) {
				// the body was read as parameters already
			}
		}
		// Put last, so a request parameter named "event" is replaced; a body likewise replaces a
		// "content" parameter.
		args.put(ARG_EVENT, event);
		return args;
	}

	/**
	 * The listener from the "class" attribute of the "listener" element; subclasses make their
	 * own.
	 */
	protected ULSListener createListener() throws ObjectCreationException {
		IElement listenerElement = getElement() == null ? null : getElement().element("listener"); //$NON-NLS-1$
		String className = listenerElement == null ? null : listenerElement.attributeValue("class", null); //$NON-NLS-1$
		if (StringTools.isEmpty(className)) {
			throw new ObjectCreationException("service container " + getId() + " has no listener class"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (ULSListener) ObjectTools.createObject(className, ULSListener.class, getClass().getClassLoader());
	}

	public ULSListener getListener() {
		return listener;
	}

	@Override
	public void handleEvent(ULSEvent event) throws ServletException, IOException, ULSException {
		// Events before start or after stop are answered with status 503.
		if (!isStarted()) {
			throw new ULSException("service container " + getId() + " not started", HttpServletResponse.SC_SERVICE_UNAVAILABLE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Object r = event.getRequest();
		ServletRequest request = r instanceof ServletRequest ? (ServletRequest) r : null;
		String[] path = splitPath(request);
		String serviceId = request == null ? null : request.getParameter(ARG_SERVICE);
		String name = request == null ? null : request.getParameter(ARG_NAME);
		int next = 0;
		// Order: "_service", then a first path segment naming a service (then consumed), then the
		// only service, else the first segment, which fails with 404 below.
		if (StringTools.isEmpty(serviceId)) {
			if (path.length > 0 && ServiceContainerTools.lookupService(this, path[0]) != null) {
				serviceId = path[next++];
			} else {
				IServiceContainerService single = getSingleService();
				serviceId = single == null ? (path.length > 0 ? path[0] : null) : single.getId();
			}
		}
		// The operation comes from the segment after the service: with prefix "/uls",
		// "/uls/sign/run" gives service "sign", operation "run"; if "sign" is the only service,
		// "/uls/run" gives operation "run".
		if (StringTools.isEmpty(name) && path.length > next) {
			name = path[next];
		}
		if (StringTools.isEmpty(serviceId) || ServiceContainerTools.lookupService(this, serviceId) == null) {
			// only the (message, code) constructor keeps the code
			throw new ULSException("no service '" + serviceId + "' in " + getId(), HttpServletResponse.SC_NOT_FOUND); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IArgs args = createArgs(event, request, path);
		Object value;
		try {
			value = dispatch(serviceId, name, args, getProtocolSession(serviceId, request, event.getResponse()));
		} catch (ServiceException e) {
			PACKAGE.Log.warn("{} service {} failed: {}", getId(), serviceId, e); //$NON-NLS-1$
			// Logged here; the caller gets status 500 with the message only.
			throw new ULSException(String.valueOf(e.getMessage()), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		Object response = event.getResponse();
		// A listener whose response is no ServletResponse gets no result written.
		if (response instanceof ServletResponse) {
			writeValue((ServletResponse) response, value);
		}
	}

	/**
	 * The session of the listener's protocol (an HTTP client's session cookie, a TCP or mail
	 * listener's session) in the context of the service, created on its first request; an HTTP
	 * client without one gets a new session and its cookie. Null without a session.
	 */
	protected IServiceContainerSession getProtocolSession(String serviceId, ServletRequest request,
			Object response) throws ULSException {
		String sessionId = request instanceof HttpServletRequest
				? ((HttpServletRequest) request).getRequestedSessionId() : null;
		if (StringTools.isEmpty(sessionId)) {
			// A new id is made only for an HttpListener with an HTTP response; otherwise there is
			// no session.
			if (!(listener instanceof HttpListener) || !(response instanceof HttpServletResponse)) {
				return null;
			}
			sessionId = UUID.randomUUID().toString();
			Cookie cookie = new Cookie("JSESSIONID", sessionId); //$NON-NLS-1$
			cookie.setPath("/"); //$NON-NLS-1$
			((HttpServletResponse) response).addCookie(cookie);
		}
		// handleEvent has checked that the service exists, so this lookup finds it.
		IServiceContainerContext context = ServiceContainerTools.lookupService(this, serviceId)
				.getServiceContainerContext();
		IServiceContainerSessionRegistry registry = context.getServiceContainerSessionRegistry();
		// Lookup and creation under the registry lock, so concurrent first requests with one id
		// share a single session.
		synchronized (registry) {
			IServiceContainerSession session = registry.lookupSession(sessionId);
			if (session == null) {
				try {
					session = context.createServiceContainerSession(sessionId, null);
				} catch (ObjectCreationException e) {
					throw new ULSException(String.valueOf(e.getMessage()), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
			return session;
		}
	}

	/**
	 * The only service of the container, null if there are none or several.
	 */
	protected IServiceContainerService getSingleService() {
		IServiceContainerService result = null;
		// Counts across all contexts and stops at the second service found.
		for (IServiceContainerContext context : getServiceContainerContexts()) {
			for (IServiceContainerService service : context.getServiceContainerServices()) {
				if (result != null) {
					return null;
				}
				result = service;
			}
		}
		return result;
	}

	/**
	 * Whether the request carries a body to read: not for GET, HEAD, OPTIONS and DELETE, nor for
	 * an empty body.
	 */
	protected boolean hasContent(ServletRequest request) {
		// A length of -1 (unknown, as with chunked bodies) still counts as content.
		if (request.getContentLength() == 0) {
			return false;
		}
		if (request instanceof HttpServletRequest) {
			String method = ((HttpServletRequest) request).getMethod();
			return !("GET".equals(method) || "HEAD".equals(method) || "OPTIONS".equals(method) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					|| "DELETE".equals(method)); //$NON-NLS-1$
		}
		return true;
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return true;
	}

	public void setListener(ULSListener listener) {
		this.listener = listener;
	}

	protected String[] splitPath(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return new String[0];
		}
		String path = ((HttpServletRequest) request).getPathInfo();
		// Without path info the request URI is used.
		if (path == null) {
			path = ((HttpServletRequest) request).getRequestURI();
		}
		if (path == null) {
			return new String[0];
		}
		String prefix = listener == null ? null : listener.getUriPrefix();
		// The prefix is cut only at the start: prefix "/uls" turns "/uls/a/b" into "a", "b".
		if (!StringTools.isEmpty(prefix) && path.startsWith(prefix)) {
			path = path.substring(prefix.length());
		}
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// Empty segments are dropped: "//a//b/" gives "a", "b".
		return java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new); //$NON-NLS-1$
	}

	@Override
	protected void startConnector() throws Exception {
		if (listener == null) {
			listener = createListener();
		}
		// The handler is set before start, so no event arrives before this container can take it.
		listener.setHandler(this);
		listener.start();
	}

	@Override
	protected void stopConnector() throws Exception {
		// A missing or stopped listener is left alone.
		if (listener != null && listener.isStarted()) {
			listener.stop();
		}
	}

	protected void writeValue(ServletResponse response, Object value) throws IOException {
		// A null result writes no body and sets no content type.
		if (value == null) {
			return;
		}
		OutputStream out = response.getOutputStream();
		// A document without a locator falls through to its text form below.
		if (value instanceof byte[]) {
			out.write((byte[]) value);
		} else if (value instanceof ITimestamp) {
			out.write(((ITimestamp) value).getEncoded());
		} else if (value instanceof IDocument && ((IDocument<?>) value).getLocator() != null) {
			try (InputStream in = ((IDocument<?>) value).getLocator().getInputStream()) {
				in.transferTo(out);
			}
		} else if (value instanceof InputStream) {
			try (InputStream in = (InputStream) value) {
				in.transferTo(out);
			}
		} else {
			// Only text gets a default type, and only if none was set; binary values get none.
			if (response.getContentType() == null) {
				response.setContentType("text/plain; charset=UTF-8"); //$NON-NLS-1$
			}
			out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
		}
		out.flush();
	}
}
