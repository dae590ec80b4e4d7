package de.obvara.uls.mail;

import de.obvara.uls.http.HttpRequestHeader;
import de.obvara.uls.http.HttpServletRequest;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;

public class MailServletRequest extends HttpServletRequest {
	/**
	 * Name of the request attribute for the work file.
	 */
	public static final String ATTRIBUTE_WORKFILE = "de.obvara.fsm.workfile"; //$NON-NLS-1$

	/**
	 * @param event
	 */
	public MailServletRequest(ULSEvent event) {
		super(event);
	}

	/**
	 * Create and return the name used for an archive file.
	 */
	@Override
	public String getArchiveFileName() {
		return getPOP3FoundEvent().getFileName() + ".archive"; //$NON-NLS-1$
	}

	@Override
	public MailFoundEvent getEvent() {
		return (MailFoundEvent) super.getEvent();
	}

	/**
	 * This is another name for getEvent.
	 */
	public MailFoundEvent getPOP3FoundEvent() {
		return getEvent();
	}

	@Override
	public String getRequestedSessionId() {
		return getEvent().getRequestedSessionId();
	}

	@Override
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		HttpRequestHeader result = new HttpRequestHeader();
		// Each mail is sent as a POST whose body length is the event length and whose content type
		// is the mail content type.
		result.setMethod("POST"); //$NON-NLS-1$
		result.setRequestURL(getPOP3FoundEvent().createURI());
		result.setVersion("HTTP/1.0"); //$NON-NLS-1$
		result.putIntHeader("content-length", getPOP3FoundEvent().getEventLength()); //$NON-NLS-1$
		result.putHeader("Content-Type", getPOP3FoundEvent().getContentType()); //$NON-NLS-1$
		return result;
	}

}
