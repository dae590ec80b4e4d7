/*
 * Sends the reply body for a mail event into the event's output file, or discards it when the
 * event supplies no file. Writing the header does nothing, so the file holds only the body. Error
 * replies write nothing. The output directory, file and name all come from the event.
 */
package de.obvara.uls.mail;

import de.obvara.tools.stream.NullOutputStream;
import de.obvara.uls.http.HttpServletResponse;
import de.obvara.uls.kernel.ULSEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MailServletResponse extends HttpServletResponse {

	public MailServletResponse(ULSEvent event) {
		super(event);
	}

	/**
	 * The output file holds the reply body only.
	 */
	@Override
	protected void basicWriteHeader() throws IOException {
	}

	@Override
	protected OutputStream createRawStream() throws IOException {
		File file = getOutputFile();
		// A null output file means the reply is written to a NullOutputStream and discarded
		// instead of failing.
		if (file != null) {
			return new FileOutputStream(file);
		} else {
			return new NullOutputStream();
		}
	}

	public MailFoundEvent getFileFoundEvent() {
		return (MailFoundEvent) getEvent();
	}

	/**
	 * Get the directory for storing completed files based on the directory
	 * passed in the event.
	 */
	protected File getOutputDir() {
		return getFileFoundEvent().getOutputDir();
	}

	protected File getOutputFile() throws IOException {
		return getFileFoundEvent().getOutputFile();
	}

	protected String getOutputFileName() {
		return getFileFoundEvent().getOutputFileName();
	}

	/**
	 * Left empty, so an error produces no reply content in the output file.
	 */
	@Override
	protected void handleErrorReply(Throwable th) {
	}

}
