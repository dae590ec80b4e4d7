package de.obvara.uls.http;

import java.io.IOException;

public class BasicHttpServletRequest extends HttpServletRequest {

	public static final String ATTRIBUTE_WORKFILE = "de.obvara.fsm.workfile"; //$NON-NLS-1$

	public BasicHttpServletRequest(HttpEvent event) {
		super(event);
	}

	protected HttpEvent getHttpEvent() {
		return (HttpEvent) getEvent();
	}

	@Override
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		HttpRequestHeader result = super.prepareHeaderInformation();
		result.prefixURI(getHttpEvent().getURIPrefix());
		return result;
	}
}
