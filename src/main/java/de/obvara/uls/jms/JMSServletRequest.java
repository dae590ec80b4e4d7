/*
 * Presents a received JMS message to the servlet layer as an HTTP/1.0 POST to the event's URI.
 * After the inherited preparation, prepare copies every message property into a request attribute
 * of the same name, then stores the message itself under one fixed attribute name.
 */
package de.obvara.uls.jms;

import java.io.IOException;

import javax.jms.JMSException;

import de.obvara.uls.http.HttpRequestHeader;
import de.obvara.uls.http.HttpServletRequest;

/**
 * A received JMS message as HTTP-like servlet request: a POST to the event's URI;
 * the message properties are request attributes.
 */
public class JMSServletRequest extends HttpServletRequest {

	public JMSServletRequest(JMSEvent event) {
		super(event);
	}

	@Override
	public JMSEvent getEvent() {
		return (JMSEvent) super.getEvent();
	}

	@Override
	public void prepare() throws IOException {
		super.prepare();
		try {
			for (java.util.Enumeration<?> names = getEvent().getReceivedMessage().getPropertyNames(); names
					.hasMoreElements();) {
				String name = (String) names.nextElement();
				setAttribute(name, getEvent().getReceivedMessage().getObjectProperty(name));
			}
		} catch (JMSException e) {
			// A failure while reading the properties becomes an IOException carrying the JMS
			// cause, so prepare stops before the message attribute is set.
			throw new IOException(e.getMessage(), e);
		}
		setAttribute("de.obvara.jms.message", getEvent().getReceivedMessage()); //$NON-NLS-1$
	}

	@Override
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		HttpRequestHeader header = new HttpRequestHeader();
		header.setMethod("POST"); //$NON-NLS-1$
		header.setRequestURL(getEvent().createURI());
		header.setVersion("HTTP/1.0"); //$NON-NLS-1$
		return header;
	}
}
