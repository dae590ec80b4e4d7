/*
 * Produces NTLM handshake messages through the Windows SSPI functions, and hands the whole
 * handshake to an NTLMEngineImpl when the native path cannot be used. A static initializer queries
 * the NTLM package for its largest token size and throws ExceptionInInitializerError if that query
 * fails, so the class then cannot be instantiated. generateType1Msg acquires a credential handle
 * and starts a security context with no input. generateType3Msg feeds the decoded server challenge
 * into that same context and then frees the native handles. The credential and context handles
 * stay in fields between those two calls, and the useFallback flag chosen by the first call
 * decides the route of the second.
 */
package org.apache.http.impl.auth;

import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeReference;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.os.win.platformsdk.sspi.nativec.AuthenticationFunctions;
import de.obvara.os.win.platformsdk.sspi.nativec._SecBuffer;
import de.obvara.os.win.platformsdk.sspi.nativec._SecBufferDesc;
import de.obvara.os.win.platformsdk.sspi.nativec._SecHandle;
import de.obvara.os.win.platformsdk.sspi.nativec._SecPkgInfo;
import de.obvara.os.win.platformsdk.winnt.nativec._LARGE_INTEGER;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;

/**
 * This class may be used as a substitute for {@link NTLMEngineImpl}. This
 * adaptor uses NTLM native API to execute the challenge/response handshake.
 */
public class NativeNTLMEngineImpl implements NTLMEngine {

	private static final String PACKAGE_NAME_NTLM = "NTLM";

	/**
	 * Largest token size reported for the NTLM package, shared by all instances and used to size
	 * each output buffer.
	 */
	private static int maxToken;

	private NTLMEngine fallback;

	/**
	 * Set when the type 1 message came from the fallback engine, and never cleared afterwards.
	 */
	private boolean useFallback = false;

	static {
		final NativeReference pkgInfoRef = NativeReference
				.create(_SecPkgInfo.META);
		int errorCode = AuthenticationFunctions.AuthNI
				.QuerySecurityPackageInfo(PACKAGE_NAME_NTLM, pkgInfoRef);
		if (errorCode != 0) {
			throw new ExceptionInInitializerError(
					"native NTLM engine error query security package info (0x"
							+ Integer.toString(errorCode, 16) + ")");
		}
		// The token size is copied into an int before the native info buffer is freed with
		// FreeContextBuffer.
		final _SecPkgInfo nativeInfo = (_SecPkgInfo) pkgInfoRef.getValue();
		maxToken = nativeInfo.getMaxToken();
		AuthenticationFunctions.AuthNI.FreeContextBuffer(NativeVoid.META
				.createNative(nativeInfo.getNativeHandle()));
	}

	private _SecHandle credential;

	private _LARGE_INTEGER credentialExpiration;

	private _SecHandle context;

	public NativeNTLMEngineImpl() {
		fallback = new NTLMEngineImpl();
	}

	/**
	 * Requests an outbound NTLM credential handle with no principal or auth data, so SSPI uses the
	 * logged-on user's credentials; a nonzero status becomes an exception with the code shown in
	 * hex.
	 */
	protected void acquireCredentialsHandle() throws NTLMEngineException {
		credential = new _SecHandle();
		credentialExpiration = new _LARGE_INTEGER();

		int errorCode = AuthenticationFunctions.AuthNI.AcquireCredentialsHandle(
				null, PACKAGE_NAME_NTLM, AuthenticationFunctions.SECPKG_CRED_OUTBOUND, null, null, null,
				null, credential, credentialExpiration);
		if (errorCode != 0) {
			throw new NTLMEngineException(
					"native NTLM engine error acquire credentials handle(0x"
							+ Integer.toString(errorCode, 16) + ")");
		}
	}

	/**
	 * Returns the initial NTLM message, using the native API when neither
	 * domain nor workstation is given.
	 * 
	 * @param domain
	 *            the domain
	 * @param workstation
	 *            the workstation
	 * @return The type 1 message, as a Base64 encoded string.
	 */
	public String generateType1Msg(String domain, String workstation)
			throws NTLMEngineException {

		// The native path is tried only when StringTools.isEmpty holds for both domain and
		// workstation; explicit values go straight to the fallback engine.
		if (StringTools.isEmpty(domain) && StringTools.isEmpty(workstation)) {
			try {
				acquireCredentialsHandle();
				byte[] token = initializeSecurityContext(null);
				// Base64 output consists only of ASCII characters, so decoding it as US-ASCII
				// gives the header value unchanged.
				return new String(Base64.encode(token), "US-ASCII");
			} catch (Exception e) {
				// may be credentials were not explicit, try to use fallback
				// implementation
				release();
			}
		}
		// Reached when domain or workstation was given or the native attempt threw, after its
		// handles were released; the flag makes the type 3 message come from the same engine as
		// the type 1 message.
		useFallback = true;
		return fallback.generateType1Msg(domain, workstation);
	}

	/**
	 * Returns the response for the given challenge.
	 * 
	 * @param challenge
	 *            the challenge that was received from the server.
	 * @return The response to the NTLM challenge, as a Base64 encoded string.
	 */
	public String generateType3Msg(final String username,
			final String password, final String domain,
			final String workstation, final String challenge)
			throws NTLMEngineException {
		if (useFallback) {
			return fallback.generateType3Msg(username, password, domain,
					workstation, challenge);
		}
		try {
			// The username, password, domain and workstation arguments are not used here, because
			// the context opened by generateType1Msg already carries the current user's identity.
			byte[] token = initializeSecurityContext(Base64.decode(challenge));
			return new String(Base64.encode(token), "US-ASCII");
		} catch (Exception e) {
			throw new NTLMEngineException(
					"error initializing security context", e);
		} finally {
			// Native handles are freed whether the response succeeded or not, which ends this
			// handshake.
			release();
		}
	}

	protected byte[] initializeSecurityContext(byte[] inputToken)
			throws Exception {
		int contextRequirements = AuthenticationFunctions.ISC_REQ_SEQUENCE_DETECT
				| AuthenticationFunctions.ISC_REQ_REPLAY_DETECT
				| AuthenticationFunctions.ISC_REQ_CONFIDENTIALITY;
		// On the first leg context is null, so a fresh handle receives the new context; on later
		// legs the existing handle is both input and output.
		_SecHandle newContext = context;
		if (newContext == null) {
			newContext = new _SecHandle();
		}

		//
		// prepare input
		//
		_SecBufferDesc input = null;
		// The type 1 leg passes a descriptor with no buffers, while the type 3 leg wraps the
		// challenge as a single token buffer.
		if (inputToken == null) {
			input = new _SecBufferDesc(0);
		} else {
			input = new _SecBufferDesc(1);
			final _SecBuffer inInputBuffer = input.getBuffer(0);
			inInputBuffer.setBufferType(AuthenticationFunctions.SECBUFFER_TOKEN);
			inInputBuffer.setBuffer(inputToken);

		}

		//
		// prepare output
		//
		_SecBufferDesc output = new _SecBufferDesc(1);

		final _SecBuffer outOutputBuffer = output.getBuffer(0);

		outOutputBuffer.setBufferType(AuthenticationFunctions.SECBUFFER_TOKEN);
		// The output buffer is sized to the package's maximum token, so any token SSPI writes
		// fits.
		outOutputBuffer.setBuffer(new byte[maxToken]);
		final NativeInt contextAttr = new NativeInt();
		final _LARGE_INTEGER timestamp = new _LARGE_INTEGER();

		int errorCode = AuthenticationFunctions.AuthNI.InitializeSecurityContext(
				credential, context, null, contextRequirements, 0,
				AuthenticationFunctions.SECURITY_NATIVE_DREP, input, 0, newContext, output,
				contextAttr, timestamp);
		// Zero means the context is complete and SEC_I_CONTINUE_NEEDED means another leg follows;
		// both count as success, and any other status is reported in hex.
		if ((errorCode != 0)
				&& (errorCode != AuthenticationFunctions.SEC_I_CONTINUE_NEEDED)) {
			throw new NTLMEngineException(
					"native NTLM engine error initialize security context (0x"
							+ Integer.toString(errorCode, 16) + ")");
		}
		// Stored only after success, so a failed first leg leaves context null.
		context = newContext;
		return outOutputBuffer.getBuffer();
	}

	/**
	 * Frees the context and the credential handle, each only when it was created.
	 */
	protected void release() {
		if (context != null) {
			AuthenticationFunctions.AuthNI.DeleteSecurityContext(context);
		}
		if (credential != null) {
			AuthenticationFunctions.AuthNI.FreeCredentialsHandle(credential);
		}
	}

}
