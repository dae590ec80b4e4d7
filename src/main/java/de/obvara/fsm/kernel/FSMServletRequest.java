package de.obvara.fsm.kernel;

import de.obvara.uls.container.ULSServletContext;
import de.obvara.uls.http.HttpRequestHeader;
import de.obvara.uls.http.HttpServletRequest;
import de.obvara.uls.kernel.ULSEvent;

import java.io.File;
import java.io.IOException;

/**
 * An internal implementation of a servlet request bound to an ULS event. All
 * field accessible to the application are delegated to the event.
 * 
 */
public class FSMServletRequest extends HttpServletRequest {

	/**
	 * The EVENT channel key for the real workfile.
	 */
	static public final String ATTRIBUTE_WORKFILE = "de.obvara.fsm.workfile"; //$NON-NLS-1$

	public FSMServletRequest(ULSEvent event) {
		super(event);
	}

	@Override
	public String getArchiveFileName() {
		// The archive name is the input file name with ".archive" appended, for example "a.pdf"
		// gives "a.pdf.archive".
		File workFile = getEvent().getInputFile();
		return workFile.getName() + ".archive"; //$NON-NLS-1$
	}

	@Override
	public FSMFileFoundEvent getEvent() {
		return (FSMFileFoundEvent) super.getEvent();
	}

	@Override
	public String getRequestedSessionId() {
		return getEvent().getRequestedSessionId();
	}

	/**
	 * @see de.obvara.uls.http.HttpServletRequest#prepare()
	 */
	@Override
	public void prepare() throws IOException {
		super.prepare();
		// The master file is published under two attribute keys, so code reading either key finds
		// the same file.
		setAttribute("de.obvara.servlet.request.file", getEvent().getFileGroup().getMaster()); //$NON-NLS-1$
		setAttribute(ATTRIBUTE_WORKFILE, getEvent().getFileGroup().getMaster());
	}

	@Override
	protected HttpRequestHeader prepareHeaderInformation() throws IOException {
		HttpRequestHeader header = new HttpRequestHeader();
		// The file event is presented as an HTTP/1.0 POST whose content length is the event
		// length, so servlet code can treat it like a web request.
		header.setMethod("POST"); //$NON-NLS-1$
		header.setRequestURL("file://" + getEvent().createURI()); //$NON-NLS-1$
		header.setVersion("HTTP/1.0"); //$NON-NLS-1$
		header.putIntHeader(
				"content-length", //$NON-NLS-1$
				getEvent().getEventLength());
		return header;
	}

	@Override
	protected void setServletContext(ULSServletContext servletContext) {
		super.setServletContext(servletContext);
	}

}
