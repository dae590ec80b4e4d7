/*
 * Fetches a CRL over HTTP or HTTPS by opening a connection to the URL from a RemoteAccessInfoHTTP
 * and reading the whole response body into memory.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteAccessorHTTP implements IRemoteAccessor {

	public RemoteAccessorHTTP() {
		super();
	}

	@Override
	public byte[] download(IRemoteAccessInfo accessInfo) throws IOException {
		// Throws ClassCastException unless the registry paired this accessor with an HTTP info.
		RemoteAccessInfoHTTP info = (RemoteAccessInfoHTTP) accessInfo;
		String url = info.getUrl();
		return download(url);
	}

	protected byte[] download(String url) throws IOException {
		URL theUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) theUrl
				.openConnection();
		// Read and connect timeouts of 5000 ms stop an unreachable CRL server from blocking
		// indefinitely.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		// Sends the request; any status other than 200, for example 404, becomes an IOException
		// such as "Bad Response: 404 (Not Found)".
		int responseCode = connection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			String msg = connection.getResponseMessage();
			throw new IOException("Bad Response: " + responseCode + " ("
					+ msg + ")");
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = connection.getInputStream();
			ByteArrayOutputStream bam = new ByteArrayOutputStream();
			out = bam;
			// Reads one byte at a time and checks for interruption before storing each byte; an
			// interrupted thread gets null, the partial data is dropped, and the interrupt flag
			// stays set.
			int ch = in.read();
			while (ch != -1) {
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}
				out.write(ch);
				ch = in.read();
			}
			return bam.toByteArray();
		} finally {
			// Runs on normal return, on the interrupted null return and on failure alike.
			StreamTools.close(in);
			// never close the outputstream because close() of the
			// ByteArrayOutputStream has no real effect
		}
	}
}
