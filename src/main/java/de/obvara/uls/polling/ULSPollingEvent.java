/*
 * Base class for events made by a polling listener: each wraps one polled input, copies its output
 * and error settings from the listener when built, and processes a work file that a subclass
 * creates. The work file is created once when the task starts and then serves as the input stream
 * and as the FILE and WORKFILE parameters. On success, attachments move to the output file and the
 * work file may be deleted; on error, attachments move to an error file and the work file content
 * is written into it. Both the processed and discarded paths end by removing the event from the
 * listener's active set.
 */
package de.obvara.uls.polling;

import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.file.FileAttachmentTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.kernel.ULSEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

public abstract class ULSPollingEvent extends ULSEvent {
	private static ILogger Log = PACKAGE.Log;

	/**
	 * Any object; its string form is the label from which getFileName is built.
	 */
	private Object input;

	private boolean deleteImmediately = false;

	private File outputDir;

	private String outputFileName;

	private File outputFile;

	private File errorDir;

	private String errorFileName;

	private File workFile;

	/**
	 * Polled input has no network peer, so the remote address is loopback. Settings are copied
	 * once; later changes on the listener don't affect this event.
	 */
	protected ULSPollingEvent(ULSPollingListener eventSource, Object input) {
		super(eventSource);
		setRemoteAddr("127.0.0.1");
		setRemoteHost("127.0.0.1");
		this.input = input;
		this.errorDir = eventSource.getErrorDir();
		this.errorFileName = eventSource.getErrorFileName();
		this.outputDir = eventSource.getOutputDir();
		this.outputFileName = eventSource.getOutputFileName();
	}

	protected File basicGetOutputFile() {
		return outputFile;
	}

	/**
	 * Returns null when the directory or the name is unset, and error handling then skips moving
	 * and writing.
	 */
	protected File createErrorFile() throws IOException {
		File errorDir = getErrorDir();
		if (errorDir == null) {
			return null;
		}
		String errorFileName = getErrorFileName();
		if (StringTools.isEmpty(errorFileName)) {
			return null;
		}
		File errorFile = createFile(errorDir, errorFileName);
		// On a clash the collision name is used; without one the existing path is returned
		// unchanged.
		if (errorFile.exists()) {
			String collisionName = getErrorFileNameCollision();
			if (StringTools.isEmpty(collisionName)) {
				return errorFile;
			}
			return createFile(errorDir, collisionName);
		}
		return errorFile;
	}

	@Override
	protected InputStream createInputStream() throws IOException {
		return new FileInputStream(getWorkFile());
	}

	/**
	 * Unlike createErrorFile, no collision check is made here.
	 */
	protected File createOutputFile() throws IOException {
		File outputDir = getOutputDir();
		if (outputDir == null) {
			return null;
		}
		String outputFileName = getOutputFileName();
		if (StringTools.isEmpty(outputFileName)) {
			return null;
		}
		return createFile(outputDir, outputFileName);
	}

	protected abstract File createWorkFile() throws IOException;

	/**
	 * The FILE and WORKFILE entries carry identical values; all of them need a non-null work file.
	 */
	@Override
	protected void defineParameters(Map map) {
		super.defineParameters(map);
		map.put("FILEPATH", getWorkFile().getPath());
		map.put("FILENAME", getWorkFile().getName());
		map.put("FILEBASENAME", FileTools.getBaseName(getWorkFile()));
		map.put("FILEEXTENSION", FileTools.getExtension(getWorkFile()));
		map.put("WORKFILEPATH", getWorkFile().getPath());
		map.put("WORKFILENAME", getWorkFile().getName());
		map.put("WORKFILEBASENAME", FileTools.getBaseName(getWorkFile()));
		map.put("WORKFILEEXTENSION", FileTools.getExtension(getWorkFile()));
		// the names of the default output and error file templates; polled input has no folders
		map.put("RELATIVEPATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("INPUTFILENAME", getWorkFile().getName()); //$NON-NLS-1$
	}

	/**
	 * Inputs count as equal when their cleaned names match, e.g. "a/b" and "a\\b" both become
	 * "a_b" before trimPath.
	 */
	public boolean equalsInput(ULSPollingEvent event) {
		return getFileName().equals(event.getFileName());
	}

	@Override
	public File getErrorDir() {
		return errorDir;
	}

	@Override
	public String getErrorFileName() {
		return errorFileName;
	}

	/**
	 * The long file length is narrowed to int.
	 */
	public int getEventLength() {
		return (int) getWorkFile().length();
	}

	/**
	 * Slashes and backslashes become underscores so the label can't introduce directories, e.g.
	 * "in/x.dat" becomes "in_x.dat".
	 */
	public String getFileName() {
		// make it manageable in all filesystems
		String result = getInputLabel();
		result = result.replace('\\', '_');
		result = result.replace('/', '_');
		result = FileTools.trimPath(result);
		return result;
	}

	public Object getInput() {
		return input;
	}

	public String getInputLabel() {
		return String.valueOf(getInput());
	}

	public File getOutputDir() {
		return outputDir;
	}

	/**
	 * Created lazily; a null result is not kept, so later calls retry. setOutputFile replaces the
	 * value.
	 */
	public File getOutputFile() throws IOException {
		if (outputFile == null) {
			outputFile = createOutputFile();
		}
		return outputFile;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public File getWorkFile() {
		return workFile;
	}

	public boolean isDeleteImmediately() {
		return deleteImmediately;
	}

	protected ULSPollingListener myEventSource() {
		return (ULSPollingListener) getEventSource();
	}

	public void setDeleteImmediately(boolean deleteImmediately) {
		this.deleteImmediately = deleteImmediately;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	protected void setWorkFile(File workFile) {
		this.workFile = workFile;
	}

	/**
	 * The work file is assigned before the base start runs, so code reached from there can already
	 * read it.
	 */
	@Override
	protected void taskStartedOnce() throws IOException {
		workFile = createWorkFile();
		super.taskStartedOnce();
	}

	@Override
	protected void terminateDiscardedFinally() {
		super.terminateDiscardedFinally();
		myEventSource().activeRemove(this);
	}

	/**
	 * If the error file can't be created, only a warning is logged; a failed attachment move is
	 * logged and the event is still written.
	 */
	@Override
	protected void terminateProcessedError() {
		File errorFile;
		try {
			errorFile = createErrorFile();
		} catch (IOException e) {
			Log.log(Level.WARN,
					"error handling can't create error file", e);
			return;
		}
		try {
			if (errorFile != null) {

				//
				// Move all attachments to the error file location
				//
				Attachment[] attachments = AttachmentTools.getAttachments();

				try {
					FileAttachmentTools.moveAttachments(getWorkFile(), Arrays
							.asList(attachments), errorFile,
							isDeleteImmediately());
				} catch (IOException e) {
					Log.log(Level.WARN, "error handling move attachments failed", e);
				}

				//
				// Write the event into the error file
				//
				writeEvent(errorFile);
			}
		} catch (IOException e) {
			// Write failures are logged without the exception.
			Log.log(Level.WARN, "error handling creating error file");			
		}
	}

	@Override
	protected void terminateProcessedFinally() {
		super.terminateProcessedFinally();
		myEventSource().activeRemove(this);
	}

	/**
	 * Uses basicGetOutputFile, so attachments move only if an output file was already created or
	 * set; this method never creates one.
	 */
	@Override
	protected void terminateProcessedSuccess() throws IOException {
		super.terminateProcessedSuccess();
		boolean deleteImmediately = isDeleteImmediately();
		File outputFile = basicGetOutputFile();

		Attachment[] attachments = AttachmentTools.getAttachments();
		if (outputFile != null) {
			FileAttachmentTools.moveAttachments(getWorkFile(), Arrays
					.asList(attachments), outputFile, deleteImmediately);
		}
		// Deletion comes after the move, so attachments are handled first; a failed delete only
		// logs a warning.
		if (deleteImmediately) {
			File workFile = getWorkFile();
			if (workFile != null) {
				if (!workFile.delete()) {
					PACKAGE.Log.log(Level.WARN, "deleting '" + workFile.getPath() + "' failed");	
				}
			}
		}
	}

	@Override
	protected void writeEvent(OutputStream outputFile) throws IOException {
		// The work file stream is closed in finally, even when copying fails.
		InputStream in = createInputStream();
		try {
			StreamTools.copyStream(in, false, outputFile, false);
		} finally {
			StreamTools.close(in);
		}
	}

}
