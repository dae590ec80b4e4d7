package de.obvara.tools.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * One accepted TCP connection: its streams, the remote address, and {@link #stop()} to close
 * it.
 */
public class TCPConnection {

	private final Socket socket;

	private final TCPListener listener;

	public TCPConnection(TCPListener listener, Socket socket) {
		this.listener = listener;
		this.socket = socket;
	}

	public InputStream getInput() throws IOException {
		return socket.getInputStream();
	}

	public TCPListener getListener() {
		return listener;
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public OutputStream getOutput() throws IOException {
		return socket.getOutputStream();
	}

	/**
	 * The IP address of the remote side as text.
	 */
	public String getRemoteAddr() {
		InetAddress address = socket.getInetAddress();
		return address == null ? "0.0.0.0" : address.getHostAddress();
	}

	public int getRemotePort() {
		return socket.getPort();
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isStopped() {
		return socket.isClosed();
	}

	/**
	 * Flushes and closes the connection; errors while closing are ignored.
	 */
	public void stop() {
		// A second stop on a closed socket returns at once, so stop may be called repeatedly.
		if (socket.isClosed()) {
			return;
		}
		try {
			// Flushing after an output shutdown would throw, so it is skipped; a failed flush
			// still goes on to close.
			if (!socket.isOutputShutdown()) {
				socket.getOutputStream().flush();
			}
		} catch (IOException e) {
			// closing anyway
		}
		try {
			socket.close();
		} catch (IOException e) {
			// ignore
		}
	}

	@Override
	public String toString() {
		return "TCPConnection " + getRemoteAddr() + ":" + getRemotePort() + " -> "
				+ getLocalPort();
	}
}
