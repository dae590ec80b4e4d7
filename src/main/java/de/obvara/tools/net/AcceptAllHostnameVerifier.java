package de.obvara.tools.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * A hostname verifier that accepts every host name (the server certificate is still checked
 * by the trust managers). Chosen explicitly by the user only.
 */
public class AcceptAllHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Every name is accepted; the session is not inspected.
		return true;
	}
}
