/*
 * Posts an encoded OCSP request to a responder URL over HTTP or HTTPS and decodes the reply.
 * sendRequest runs fixed stages in order: encode, open the connection with the configured
 * timeouts, set headers, write and close the body, check the status code, then read and parse the
 * body. Every failure is logged at WARN and turned into an OCSPException whose localized message
 * names the URL; the underlying IOException appears only in the log.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * A basic HTTP OCSP client.
 *
 */
public class OCSPClient {

	/**
	 * Timeouts are in milliseconds, as HttpURLConnection takes them: 5000 allows 5 seconds to
	 * connect and 15000 allows 15 seconds between reads; 0 would mean no limit.
	 */
	private int connectTimeout = 5000;
	private int readTimeout = 15000;
	/**
	 * Used only for HTTPS connections, and only when set; otherwise the connection keeps its
	 * default socket factory.
	 */
	private SSLContext sslContext;

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public OCSPResp sendRequest(OCSPReq ocspReq, String urlString) throws OCSPException {
		Log.log(Level.DEBUG, "Sending OCSP request to " + urlString);
		DataOutputStream out = null;
		HttpURLConnection con;
		byte[] encoded = null;
		{
			try {
				encoded = ocspReq.getEncoded();
			} catch (IOException e) {
				Log.log(Level.WARN, "Error encoding ocsp request: " + e.getMessage(), e);
				throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorEncodeData"));
			}
		}
		{
			try {
				URL url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(getConnectTimeout());
				con.setReadTimeout(getReadTimeout());
			} catch (MalformedURLException e) {
				Log.log(Level.WARN, "Invalid URL (" + urlString + "): " + e.getMessage(), e);
				throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorMalformedURL", urlString));
			} catch (IOException e) {
				Log.log(Level.WARN, "Connection failed: " + e.getMessage(), e);
				throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorConnect", urlString));
			}
			// A plain http URL yields a connection that is not an HttpsURLConnection, so the
			// context is ignored there.
			if (con instanceof HttpsURLConnection && getSslContext() != null) {
				((HttpsURLConnection) con).setSSLSocketFactory(getSslContext().getSocketFactory());
			}
			con.setRequestProperty("Content-Type", "application/ocsp-request");
			con.setRequestProperty("Accept", "application/ocsp-response");
			// Enabling output is required for getOutputStream below and makes the connection send
			// the body as a POST.
			con.setDoOutput(true);
		}
		{
			try {
				OutputStream out2 = con.getOutputStream();
				out = new DataOutputStream(new BufferedOutputStream(out2));
				out.write(encoded);
			} catch (IOException e) {
				Log.log(Level.WARN, "Error sending request data: " + e.getMessage(), e);
				throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorSend", urlString));
			} finally {
				// Closing the DataOutputStream flushes the buffered bytes into the connection;
				// without it, part of the request could still sit in the buffer when the response
				// code is read.
				StreamTools.close(out);
			}
		}
		int responseCode = -1;
		{
			try {
				// This call waits for the responder's reply, so a read timeout surfaces here.
				responseCode = con.getResponseCode();
			} catch (IOException e) {
				Log.log(Level.WARN, "Error getting http response code: " + e.getMessage(), e);
				throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorReadResponseCode", urlString));
			}
		}
		// Any status other than 200, including other 2xx codes, counts as a failure; the message
		// carries the code and whatever getErrorMessage can extract.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			Log.log(Level.WARN, "OCSP request failed, RC=" + responseCode);
			String errorMessage = getErrorMessage(con);
			throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorbadResponse", urlString,
					String.valueOf(responseCode), errorMessage));
		}
		byte[] response = null;
		{
			InputStream in = null;
			try {
				in = (InputStream) con.getContent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int b;
				// Reads byte by byte until end of stream, so the whole body is held in memory
				// before decoding.
				for (b = in.read(); b != -1; b = in.read()) {
					baos.write(b);
				}
				response = baos.toByteArray();
			} catch (IOException e) {
				Log.log(Level.WARN, "Error reading response: " + e.getMessage(), e);
				throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorReadResponseData", urlString));
			} finally {
				StreamTools.close(in);
			}
		}
		if (response == null) {
			return null;
		}
		try {
			return new OCSPResp(response);
		} catch (IOException e) {
			Log.log(Level.WARN, "Error decoding ocsp response: " + e.getMessage(), e);
			throw new OCSPException(Msg.getString("CommonPKIOCSPService.HTTPErrorDecodeData"));
		}
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Builds a diagnostic string from the HTTP reason phrase and the error body: reason Internal
	 * Server Error with body oops gives Internal Server Error(oops). With no error stream, only
	 * the reason, or an empty string, is returned.
	 */
	protected String getErrorMessage(HttpURLConnection con) {
		String reply = null;
		try {
			reply = con.getResponseMessage();
		} catch (IOException e) {
			// so no reply message
		}
		String msg = (reply != null) ? reply : "";
		InputStream errorstream = con.getErrorStream();
		if (errorstream == null) {
			return msg;
		}
		StringWriter writer = new StringWriter();
		try {
			int ch;
			// Decodes with the platform default charset; a read error keeps the characters read so
			// far.
			InputStreamReader reader = new InputStreamReader(errorstream);
			for (ch = reader.read(); ch != -1; ch = reader.read()) {
				writer.write(ch);
			}
		} catch (IOException e) {
			// so no error detail
		} finally {
			StreamTools.close(errorstream);
		}
		return msg + "(" + writer.toString() + ")";
	}

	public SSLContext getSslContext() {
		return sslContext;
	}

	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

}
