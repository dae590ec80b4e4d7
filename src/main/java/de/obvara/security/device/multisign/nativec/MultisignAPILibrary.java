/*
 * Wraps the native client calls for one signing session and turns every nonzero native result into
 * a ClientAPIException carrying that code. openSession must run first, because it sets the session
 * handle that all other methods pass to the native library. After that the CA file, timeouts and
 * connection can be set up and sign called; closeSession then releases the handle. The native log
 * callback is installed once, when the class loads, on a client shared by all instances.
 */
package de.obvara.security.device.multisign.nativec;

import de.obvara.nativec.api.CLong;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeLong;

public class MultisignAPILibrary {

	/**
	 * Capacity of the native output buffer that receives a signature: 16 KiB.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

	static public final int PKCS7SIGNATURE = 0;

	static private _ClientAPI clientAPI = new _ClientAPI();

	static {
		// initialize logging for native library
		clientAPI.SSSSetLogFunction(new LoggingCallback());
	}

	private SSS_SessionHandle hSession;

	public MultisignAPILibrary() {
		super();
	}

	public void closeSession() throws ClientAPIException {
		int error = clientAPI.SSSDestroySession(hSession);
		if (error != 0) {
			throw new ClientAPIException(error);
		}
	}

	public void connect(String host, char pass[], String user, short port) throws ClientAPIException {
		int error = clientAPI.SSSCreateSession(hSession, host, pass, user, port);
		if (error != 0) {
			throw new ClientAPIException(error);
		}
	}

	public void connect(
		String host,
		char pass[],
		String user,
		short port,
		String proxyHost,
		short proxyPort,
		String proxyUser,
		char[] proxyPass)
			throws ClientAPIException {
		int error = clientAPI.SSSCreateSessionProxy(
				hSession,
				host,
				pass,
				user,
				port,
				proxyHost,
				proxyPort,
				proxyUser,
				proxyPass);
		if (error != 0) {
			throw new ClientAPIException(error);
		}
	}

	/**
	 * Maps a digest algorithm OID to the native hash id. An unknown OID or null falls back to 0,
	 * the same id as SHA-1.
	 */
	private int getDigestAlgoFlag(String digestAlgo) {
		// SHA-1
		if ("1.3.14.3.2.26".equals(digestAlgo)) {
			return 0;
		}
		// RIPEMD-160
		if ("1.3.36.3.2.1".equals(digestAlgo)) {
			return 5;
		}
		// SHA-224
		if ("2.16.840.1.101.3.4.2.4".equals(digestAlgo)) {
			return 1;
		}
		// SHA-256
		if ("2.16.840.1.101.3.4.2.1".equals(digestAlgo)) {
			return 2;
		}
		// SHA-384
		if ("2.16.840.1.101.3.4.2.2".equals(digestAlgo)) {
			return 3;
		}
		// SHA-512
		if ("2.16.840.1.101.3.4.2.3".equals(digestAlgo)) {
			return 4;
		}
		return 0;
	}

	public void openSession() throws ClientAPIException {
		// The native call writes the new handle into this out parameter.
		NativeLong handle = new NativeLong();
		int error = clientAPI.SSSAcquireSessionHandle(handle);
		if (error != 0) {
			throw new ClientAPIException(error);
		}
		hSession = new SSS_SessionHandle(handle.longValue());
	}

	public void setCAFileName(String caFileName) throws ClientAPIException {
		int error = clientAPI.SSSSetSessionCAFileName(hSession, caFileName);
		if (error != 0) {
			throw new ClientAPIException(error);
		}
	}

	public void setConnectTimeout(int timeoutSeconds) throws ClientAPIException {
		int error = clientAPI.SSSSetConnectTimeout(hSession, new CLong(timeoutSeconds));
		if (error != 0) {
			throw new ClientAPIException(error);
		}
	}

	public void setOperationTimeout(int timeoutSeconds) throws ClientAPIException {
		int error = clientAPI.SSSSetOperationTimeout(hSession, new CLong(timeoutSeconds));
		if (error != 0) {
			throw new ClientAPIException(error);
		}
	}

	public byte[] sign(byte[] digest, String digestAlgo, int signatureType) throws ClientAPIException {
		NativeBuffer in = new NativeBuffer(digest.length);
		in.setByteArray(0, digest, 0, digest.length);
		NativeBuffer out = new NativeBuffer(DEFAULT_BUFFER_SIZE);
		// Starts as the buffer capacity and is overwritten by the native call with the signature
		// length. That length decides how many bytes are copied back.
		NativeLong outl = new NativeLong(out.getByteCount());
		// check which digest hash algorithm was used
		int digestAlgoFlag = getDigestAlgoFlag(digestAlgo);
		// Example: a 32-byte digest with OID 2.16.840.1.101.3.4.2.1 is sent with length 32 and
		// hash id 2, together with key id 0 and null certificate outputs.
		int error = clientAPI.SSSSign(
				hSession,
				in,
				new CLong(in.getByteCount()),
				new CLong(signatureType),
				out,
				outl,
				null,
				null,
				0,
				digestAlgoFlag);
		if (error != 0) {
			throw new ClientAPIException(error);
		}
		byte[] bOut = out.getByteArray(0, outl.intValue());
		return bOut;
	}

}
