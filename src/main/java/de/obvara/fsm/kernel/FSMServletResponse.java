package de.obvara.fsm.kernel;

import de.obvara.tools.stream.NullOutputStream;
import de.obvara.uls.http.HttpServletResponse;
import de.obvara.uls.kernel.ULSEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An internal implementation of a servlet response bound to an ULS event. All
 * field accessible to the application are delegated to the event.
 * 
 */
public class FSMServletResponse extends HttpServletResponse {

	public FSMServletResponse(ULSEvent event) {
		super(event);
	}

	/**
	 * Error pages, headers and error replies are not written, because the response goes to a file
	 * or nowhere.
	 */
	@Override
	protected void createDefaultErrorPage() {
	}

	@Override
	protected void basicWriteHeader() throws IOException {
	}

	@Override
	protected OutputStream createRawStream() throws IOException {
		File responseFile = getFileFoundEvent().getResponseFile();
		// Without a response file the output is written to a null stream and discarded.
		if (responseFile != null) {
			return new FileOutputStream(responseFile);
		}
		return new NullOutputStream();
	}

	public FSMFileFoundEvent getFileFoundEvent() {
		return (FSMFileFoundEvent) getEvent();
	}

	@Override
	protected void handleErrorReply(Throwable t) {
	}

}
