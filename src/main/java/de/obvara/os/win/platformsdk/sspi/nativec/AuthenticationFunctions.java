/*
 * Binds the SSPI authentication functions of the Secur32 library. Each public method forwards its
 * arguments to call, which looks up the named export with the stdcall convention and returns its
 * int status. The library is created on the first call, under the instance's lock, and the shared
 * instance AuthNI serves the callers. Output structures such as _SecHandle, _SecBufferDesc and
 * NativeReference are passed as native objects for the function to write into.
 */
package de.obvara.os.win.platformsdk.sspi.nativec;

import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.api.INativeLibrary;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeReference;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.os.win.platformsdk.winnt.nativec._LARGE_INTEGER;

/**
 * The SSPI authentication functions of Secur32.dll (ANSI variants), Windows only. The
 * constants are those of sspi.h/winerror.h the callers use; {@link #AuthNI} is the binding,
 * loaded on first use.
 */
public class AuthenticationFunctions {

	public static final int SECPKG_CRED_INBOUND = 0x1;

	public static final int SECPKG_CRED_OUTBOUND = 0x2;

	public static final int ISC_REQ_DELEGATE = 0x1;

	public static final int ISC_REQ_MUTUAL_AUTH = 0x2;

	public static final int ISC_REQ_REPLAY_DETECT = 0x4;

	public static final int ISC_REQ_SEQUENCE_DETECT = 0x8;

	public static final int ISC_REQ_CONFIDENTIALITY = 0x10;

	public static final int SECURITY_NATIVE_DREP = 0x10;

	public static final int SECBUFFER_TOKEN = 2;

	public static final int SEC_E_OK = 0;

	/**
	 * Success with more to do: the context exchange needs another token round.
	 */
	public static final int SEC_I_CONTINUE_NEEDED = 0x00090312;

	public static final AuthenticationFunctions AuthNI = new AuthenticationFunctions();

	private INativeLibrary library;

	protected AuthenticationFunctions() {
		super();
	}

	public int AcquireCredentialsHandle(String principal, String packageName, int credentialUse, NativeVoid logonId,
			NativeVoid authData, NativeVoid getKeyFn, NativeVoid getKeyArgument, _SecHandle credential,
			_LARGE_INTEGER expiry) {
		return call("AcquireCredentialsHandleA", principal, packageName, credentialUse, logonId, authData, getKeyFn, //$NON-NLS-1$
				getKeyArgument, credential, expiry);
	}

	private int call(String name, Object... arguments) {
		// The export is looked up again on every call; these Windows exports use stdcall.
		INativeFunction function = getLibrary().getFunction(name, INativeFunction.CallingConventionStdcall);
		return (Integer) function.invoke(Integer.class, arguments);
	}

	public int DeleteSecurityContext(_SecHandle context) {
		return call("DeleteSecurityContext", context); //$NON-NLS-1$
	}

	public int FreeContextBuffer(NativeVoid buffer) {
		return call("FreeContextBuffer", buffer); //$NON-NLS-1$
	}

	public int FreeCredentialsHandle(_SecHandle credential) {
		return call("FreeCredentialsHandle", credential); //$NON-NLS-1$
	}

	/**
	 * Synchronized, so concurrent first calls create the library only once.
	 */
	protected synchronized INativeLibrary getLibrary() {
		if (library == null) {
			library = NativeInterface.get().createLibrary("Secur32"); //$NON-NLS-1$
		}
		return library;
	}

	public int InitializeSecurityContext(_SecHandle credential, _SecHandle context, String targetName,
			int contextRequirements, int reserved1, int targetDataRepresentation, _SecBufferDesc input, int reserved2,
			_SecHandle newContext, _SecBufferDesc output, NativeInt contextAttributes, _LARGE_INTEGER expiry) {
		// The arguments keep the order of the native parameter list, because call passes them by
		// position.
		return call("InitializeSecurityContextA", credential, context, targetName, contextRequirements, reserved1, //$NON-NLS-1$
				targetDataRepresentation, input, reserved2, newContext, output, contextAttributes, expiry);
	}

	public int QuerySecurityPackageInfo(String packageName, NativeReference<_SecPkgInfo> packageInfo) {
		// The native side stores in packageInfo a pointer to a SecPkgInfo it allocated, which SSPI
		// expects to be released with FreeContextBuffer.
		return call("QuerySecurityPackageInfoA", packageName, packageInfo); //$NON-NLS-1$
	}

}
