/*
 * Wraps another SSL socket factory: each createSocket variant delegates and then passes the socket
 * through configure, which lays the given parameters over the socket's own. The cipher suite
 * queries go straight to the delegate, so they report the delegate's lists, not the overlaid ones.
 */
package de.obvara.ais;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory handing on to another one and setting the given SSL parameters (for example
 * the SNI server name) on every socket it creates.
 */
public class SSLSocketFactoryWrapper extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	private final SSLParameters parameters;

	public SSLSocketFactoryWrapper(SSLSocketFactory delegate, SSLParameters parameters) {
		super();
		this.delegate = delegate;
		this.parameters = parameters;
	}

	protected Socket configure(Socket socket) {
		// Sockets that are not SSL sockets, and any socket when no parameters were given, are
		// returned unchanged.
		if (socket instanceof SSLSocket && parameters != null) {
			SSLSocket sslSocket = (SSLSocket) socket;
			SSLParameters current = sslSocket.getSSLParameters();
			// Only the server names, protocols, cipher suites and endpoint identification
			// algorithm are copied, and each only when it is set; the socket keeps its own values
			// for everything else.
			if (parameters.getServerNames() != null) {
				current.setServerNames(parameters.getServerNames());
			}
			if (parameters.getProtocols() != null) {
				current.setProtocols(parameters.getProtocols());
			}
			if (parameters.getCipherSuites() != null) {
				current.setCipherSuites(parameters.getCipherSuites());
			}
			if (parameters.getEndpointIdentificationAlgorithm() != null) {
				current.setEndpointIdentificationAlgorithm(parameters.getEndpointIdentificationAlgorithm());
			}
			// Reading the socket's parameters first and setting them back as a whole keeps the
			// settings that were not overlaid.
			sslSocket.setSSLParameters(current);
		}
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return configure(delegate.createSocket());
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return configure(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return configure(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * This variant layers over an existing socket; its result is configured the same way as the
	 * others.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return configure(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return configure(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return configure(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

}
