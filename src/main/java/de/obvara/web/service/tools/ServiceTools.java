package de.obvara.web.service.tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * Static helpers for SOAP services: the HTTP request, session and client of the current call.
 */
public class ServiceTools {

	/**
	 * "host[address]" of the caller, "&lt;unknown&gt;" outside an HTTP call.
	 */
	public static String getClientId(WebServiceContext context) {
		HttpServletRequest request = getHttpServletRequest(context);
		if (request == null) {
			// Fixed text whenever there is no HTTP request, for instance with a null context.
			return "<unknown>"; //$NON-NLS-1$
		}
		// The host name, then the address in brackets. When the container does not resolve names,
		// both parts show the address.
		return request.getRemoteHost() + "[" + request.getRemoteAddr() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The servlet request of the call, null if there is none.
	 */
	public static HttpServletRequest getHttpServletRequest(WebServiceContext context) {
		if (context == null) {
			return null;
		}
		MessageContext messageContext;
		try {
			// getMessageContext throws IllegalStateException outside a request; that case is
			// treated as no request.
			messageContext = context.getMessageContext();
		} catch (IllegalStateException e) {
			return null;
		}
		if (messageContext == null) {
			return null;
		}
		Object request = messageContext.get(MessageContext.SERVLET_REQUEST);
		// Other transports store something else or nothing under this key; both give null.
		return request instanceof HttpServletRequest ? (HttpServletRequest) request : null;
	}

	/**
	 * The HTTP session of the call (created if asked to), null if there is none.
	 */
	public static HttpSession getHttpSession(WebServiceContext context, boolean create) {
		HttpServletRequest request = getHttpServletRequest(context);
		// With create false no session is started; with true the request may start one.
		return request == null ? null : request.getSession(create);
	}

	private ServiceTools() {
	}
}
