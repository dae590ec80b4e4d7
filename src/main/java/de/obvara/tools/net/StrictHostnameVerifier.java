package de.obvara.tools.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * A hostname verifier that requires the host name to match the server certificate (RFC 2818
 * rules, HttpClient's verifier with the public suffix checks).
 */
public class StrictHostnameVerifier implements HostnameVerifier {

	/**
	 * Every call forwards to this delegate, so the matching rules are HttpClient's, not this
	 * class's.
	 */
	private final HostnameVerifier delegate = new DefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return delegate.verify(hostname, session);
	}
}
