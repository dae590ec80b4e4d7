/*
 * Describes one remote signing endpoint as a device and registers the signer factory for it. Each
 * device holds one HttpRemote with a fixed URL, and its signers use that object for both calls: a
 * GET with no body and a POST of the bytes to sign. initSecurityApplication installs the factory
 * only for signer descriptors. Each signer made by the factory takes its label from the
 * "signatureLabel" argument.
 */
package de.obvara.security.device.remotepkcs7.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.remotepkcs7.signing.RemotePkcs7Signer;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A device signing through a remote HTTP service that answers with PKCS#7
 * (CMS SignedData) structures: a GET returns the signer's certificates, a POST of
 * the data to sign (the encoded DigestInfo) returns the signature in the only
 * SignerInfo.
 */
@FactoredBy(factory = RemotePkcs7DeviceProvider.class)
public class RemotePkcs7Device extends CommonDevice<RemotePkcs7DeviceProvider> {

	/**
	 * The HTTP access to the remote service.
	 */
	public static class HttpRemote {

		/**
		 * Sent as the Accept header on both the GET and the POST.
		 */
		public static final String CONTENT_TYPE = "application/pkcs7-mime"; //$NON-NLS-1$

		private final URL url;

		/**
		 * Milliseconds: the connection may take 10 s to open, and 60 s may pass between reads.
		 * Both can be changed with the setters before a call.
		 */
		private int connectTimeout = 10000;

		private int readTimeout = 60000;

		public HttpRemote(URL url) {
			super();
			this.url = url;
		}

		/**
		 * Send <code>request</code> (GET if <code>null</code>, else POST) and return
		 * the response body.
		 */
		public byte[] call(byte[] request) throws IOException {
			// A null URL fails before any connection is opened.
			if (url == null) {
				throw new IOException("no url"); //$NON-NLS-1$
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				connection.setRequestProperty("Accept", CONTENT_TYPE); //$NON-NLS-1$
				// The request body decides the method: null means a GET with no body; anything
				// else is POSTed as application/octet-stream.
				if (request == null) {
					connection.setRequestMethod("GET"); //$NON-NLS-1$
				} else {
					connection.setRequestMethod("POST"); //$NON-NLS-1$
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/octet-stream"); //$NON-NLS-1$ //$NON-NLS-2$
					// try-with-resources closes the request stream before getResponseCode, so the
					// whole body is sent before the response is read.
					try (OutputStream out = connection.getOutputStream()) {
						out.write(request);
					}
				}
				int code = connection.getResponseCode();
				// Any status other than 200 counts as failure, for example a 204 or a redirect
				// code that is not followed. The exception text includes the URL and the code.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("remote signer " + url + " answered " + code); //$NON-NLS-1$ //$NON-NLS-2$
				}
				try (InputStream in = connection.getInputStream()) {
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					// Copies in 8192-byte chunks until read returns -1, collecting a body of any
					// length in memory.
					while ((n = in.read(buffer)) >= 0) {
						result.write(buffer, 0, n);
					}
					return result.toByteArray();
				}
			} finally {
				// Runs on success and on every exception alike, after the body has been fully
				// read.
				connection.disconnect();
			}
		}

		public URL getUrl() {
			return url;
		}

		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}

		public void setReadTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
		}

	}

	/**
	 * Creates {@link RemotePkcs7Signer}s.
	 */
	protected static class SignerFactory extends
			CommonSecurityApplicationFactory<RemotePkcs7Device, RemotePkcs7Signer> {

		@Override
		protected RemotePkcs7Signer basicCreateApp(IArgs args) throws ObjectCreationException {
			RemotePkcs7Signer signer = new RemotePkcs7Signer(getDevice());
			// A missing "signatureLabel" argument gives an empty label rather than null.
			signer.setSignatureLabel(ArgTools.getString(args, "signatureLabel", "")); //$NON-NLS-1$ //$NON-NLS-2$
			return signer;
		}

		@Override
		public Class<RemotePkcs7Signer> getResultType() {
			return RemotePkcs7Signer.class;
		}
	}

	/**
	 * Created once in the constructor, so every signer of this device shares the URL and the
	 * timeout settings.
	 */
	private final HttpRemote httpRemote;

	protected RemotePkcs7Device(RemotePkcs7DeviceProvider provider, String id, URL url) {
		super(provider, id);
		this.httpRemote = new HttpRemote(url);
	}

	public HttpRemote getHttpRemote() {
		return httpRemote;
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		super.initSecurityApplication(descriptor);
		// Other application types get no factory from this device, only whatever the super call
		// sets up.
		if (descriptor.getType() == ISigner.class) {
			SignerFactory factory = new SignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

}
