package de.obvara.tools.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Accepts TCP connections on a port in a thread of its own and hands each one to
 * {@link #handleConnection(TCPConnection)}. An accept failure while running goes to
 * {@link #handleException(Exception)}.
 */
public abstract class TCPListener {

	private int port;

	private String bindAddress;

	private int backlog = 50;

	private ServerSocket serverSocket;

	private Thread thread;

	/**
	 * @param port
	 *            the port to listen on, 0 for any free port
	 */
	protected TCPListener(int port) {
		this.port = port;
	}

	protected ServerSocket createServerSocket() throws IOException {
		ServerSocket socket = new ServerSocket();
		// Reuse must be set before bind to take effect; it lets a restart bind the port while old
		// connections linger in TIME_WAIT.
		socket.setReuseAddress(true);
		InetSocketAddress address = bindAddress == null ? new InetSocketAddress(port)
				: new InetSocketAddress(bindAddress, port);
		try {
			socket.bind(address, backlog);
		} catch (IOException | RuntimeException e) {
			// Close the unbound socket so a failed bind does not leak its handle.
			socket.close();
			throw e;
		}
		return socket;
	}

	public String getBindAddress() {
		return bindAddress;
	}

	/**
	 * The port listened on (the actual one once started).
	 */
	public synchronized int getPort() {
		// With port 0 the system picks the port at bind time, and only the bound socket knows it.
		if (serverSocket != null && serverSocket.isBound()) {
			return serverSocket.getLocalPort();
		}
		return port;
	}

	/**
	 * A new connection; the receiver owns it and stops it when done.
	 */
	public abstract void handleConnection(TCPConnection connection);

	/**
	 * The listener failed while running; it has stopped accepting.
	 */
	public abstract void handleException(Exception e);

	public synchronized boolean isRunning() {
		return serverSocket != null && !serverSocket.isClosed();
	}

	protected void acceptLoop(ServerSocket socket) {
		while (!socket.isClosed()) {
			Socket client;
			try {
				client = socket.accept();
			} catch (SocketException e) {
				// stop() closes the socket, which makes accept throw a SocketException; that case
				// ends the loop quietly without reporting.
				if (socket.isClosed()) {
					// stopped
					return;
				}
				// Any other failure closes the socket first, so isRunning is already false when
				// handleException runs.
				stopSocket(socket);
				handleException(e);
				return;
			} catch (IOException e) {
				stopSocket(socket);
				handleException(e);
				return;
			}
			try {
				handleConnection(new TCPConnection(this, client));
			} catch (RuntimeException e) {
				// A handler that throws does not end the loop; the client socket it was given is
				// closed here instead.
				try {
					client.close();
				} catch (IOException e1) {
					// ignore
				}
			}
		}
	}

	/**
	 * Only for an address of this host; null listens on all addresses.
	 */
	public void setBindAddress(String bindAddress) {
		this.bindAddress = bindAddress;
	}

	public synchronized void setPort(int port) {
		if (port < 0 || port > 0xFFFF) {
			throw new IllegalArgumentException("invalid port " + port);
		}
		this.port = port;
	}

	/**
	 * Opens the port and starts accepting.
	 *
	 * @throws java.net.BindException
	 *             when the port is in use
	 */
	public synchronized void start() throws IOException {
		if (isRunning()) {
			return;
		}
		final ServerSocket socket = createServerSocket();
		// The thread captures the socket as a local, so a later stop and start cannot swap the
		// socket under a running loop.
		serverSocket = socket;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop(socket);
			}
		}, "TCP listener " + socket.getLocalPort());
		// A daemon thread, so the accept thread alone does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Closes the port; connections already accepted are not affected.
	 */
	public void stop() {
		ServerSocket socket;
		Thread t;
		// Fields are cleared under the lock, but close and join run outside it, so the accept
		// thread is not blocked on this lock while we wait.
		synchronized (this) {
			socket = serverSocket;
			t = thread;
			serverSocket = null;
			thread = null;
		}
		if (socket != null) {
			stopSocket(socket);
		}
		// No self join when stop is called from a handler on the accept thread; otherwise the wait
		// is at most 5 seconds.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void stopSocket(ServerSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
