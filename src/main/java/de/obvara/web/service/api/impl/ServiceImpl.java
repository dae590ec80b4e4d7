package de.obvara.web.service.api.impl;

import de.obvara.web.service.api.Service;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * A basic implementation of a {@link Service} using annotation directives to
 * allow accessing JAXWS objects.
 * 
 */
public class ServiceImpl implements Service {
	static final long serialVersionUID = 1L;

	/**
	 * The container injects this per request; outside a container it stays null, which every
	 * accessor tolerates.
	 */
	@Resource
	private WebServiceContext webServiceContext;

	/**
	 * Check the environment for typical identifiers for the current
	 * {@link #getWebServiceContext()}.
	 * 
	 * @return An identification of the client.
	 */
	protected String getClientId() {
		if (webServiceContext == null) {
			return "<unknown>";
		}
		MessageContext messageContext = webServiceContext.getMessageContext();
		if (messageContext == null) {
			return "<unknown>";
		}
		// "HTTP.REQUEST" is the key under which the JAX-WS runtime stores the servlet request; the
		// instanceof check also rejects null, so non-servlet transports yield "<unknown>".
		Object object = messageContext.get("HTTP.REQUEST");
		if (!(object instanceof HttpServletRequest)) {
			return "<unknown>";
		}
		HttpServletRequest servletRequest = (HttpServletRequest) object;
		return servletRequest.getRemoteHost() + "["
				+ servletRequest.getRemoteAddr() + "]";
	}

	/**
	 * Resolve a path via the servlet context, falling back to the path itself
	 * when no servlet context is available.
	 */
	protected String getRealPath(String path) {
		if (webServiceContext == null) {
			return path;
		}
		MessageContext messageContext = webServiceContext.getMessageContext();
		if (messageContext == null) {
			return path;
		}
		Object object = messageContext.get(MessageContext.SERVLET_CONTEXT);
		if (!(object instanceof ServletContext)) {
			return path;
		}
		// ServletContext.getRealPath may return null when the container cannot map the path to the
		// file system, so callers can get null despite the fallbacks above.
		return ((ServletContext) object).getRealPath(path);
	}

	/**
	 * @return The {@link WebServiceContext}.
	 */
	protected WebServiceContext getWebServiceContext() {
		return webServiceContext;
	}

}
