package de.obvara.uls.tcp;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.net.TCPConnection;
import de.obvara.tools.stream.LogInputStream;
import de.obvara.tools.stream.StreamTools;
import de.obvara.uls.kernel.ULSEvent;
import de.obvara.uls.kernel.ULSListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A basic implementation of a event communicating with the outside world.
 * <p>
 * This class provides some generic support for events beeing fired by TCP
 * connections.
 * <p>
 * 
 */
public abstract class ULSTCPEvent extends ULSEvent {

	private static int TCPTerminationDelay = -1;

	private TCPConnection connection;

	private boolean traceInput = false;

	private File traceFile;

	public ULSTCPEvent(ULSListener listener, TCPConnection connection) {
		super(listener);
		setConnection(connection);
	}

	@Override
	protected InputStream createInputStream() throws IOException {
		// Tracing only takes effect if it is enabled before this stream is created; a stream that
		// already exists is not changed.
		if (isTraceInput()) {
			// Each call creates a new temp file, and writeEvent replays whichever file traceFile
			// points to last.
			traceFile = FileTools.createTempFile("tcp_trace_.dat");
			FileOutputStream fos = new FileOutputStream(traceFile);
			return new LogInputStream(getConnection().getInput(), fos);
		} 
		return getConnection().getInput();
	}

	/**
	 * @return Returns the connection.
	 */
	public TCPConnection getConnection() {
		return connection;
	}

	/**
	 * Always -1, meaning the length is unknown, because the connection supplies no length in
	 * advance.
	 */
	public int getEventLength() {
		// no length available
		return -1;
	}

	/**
	 * The address of the remote client.
	 * 
	 * @return The address of the remote client.
	 */
	@Override
	public String getRemoteAddr() {
		return getConnection().getRemoteAddr();
	}

	/**
	 * The host of the remote client, given as its address.
	 * 
	 * @return The address of the remote client.
	 */
	@Override
	public String getRemoteHost() {
		// No name lookup is done; the host is reported as the plain remote address.
		return getConnection().getRemoteAddr();
	}

	/**
	 * The remote user, given as the address of the remote client.
	 * 
	 * @return The address of the remote client.
	 */
	public String getRemoteUser() {
		return getConnection().getRemoteAddr();
	}

	public boolean isTraceInput() {
		return traceInput;
	}

	/**
	 * @param connection
	 *            The connection to set.
	 */
	private void setConnection(TCPConnection connection) {
		this.connection = connection;
	}

	public void setTraceInput(boolean traceInput) {
		this.traceInput = traceInput;
	}

	@Override
	protected void terminateFinallyFinally() {
		super.terminateFinallyFinally();
		// The connection is stopped only after the superclass cleanup has finished, so it stays
		// open during that cleanup.
		getConnection().stop();
	}

	@Override
	protected void writeEvent(OutputStream out) throws IOException {
		// Without tracing, no trace file exists and nothing is written.
		if (traceFile != null) {
			StreamTools.copyStream(new FileInputStream(traceFile), true, out,
					false);
		}
	}

}
