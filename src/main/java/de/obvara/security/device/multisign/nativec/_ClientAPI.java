/*
 * Binds Java methods one to one to functions of the native client library. The library is chosen
 * by platform: a fixed library name on Windows, and otherwise a platform-mapped name built from a
 * base name and a version. Each function handle is looked up when a _ClientAPI instance is built.
 * Each wrapper passes its arguments in native order and narrows the returned CLong to an int
 * status, which MultisignAPILibrary treats as an error whenever it is nonzero.
 */
package de.obvara.security.device.multisign.nativec;

import de.obvara.nativec.api.CLong;
import de.obvara.nativec.api.ICallback;
import de.obvara.nativec.api.INativeCallback;
import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.api.INativeLibrary;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.INativeObject;
import de.obvara.nativec.type.NativeLong;
import de.obvara.tools.system.SystemTools;

/**
 * Java API to the native Multisign library client_api.
 * 
 */
@SuppressWarnings("all")
public class _ClientAPI {

	/**
	 * Static, so the library is loaded once at class initialization, before any instance's
	 * function lookups run.
	 */
	private final static INativeLibrary LIB = SystemTools.isWindows() ? NativeInterface.get().createLibrary(
			"ClientAPI") : NativeInterface.get().createLibrary(
			SystemTools.mapLibraryName(
					"SignServerClientApi",
					"4.1.4.0"));

	/**
	 * The session handle is written into outSessionHandle rather than returned; the return value
	 * is only the status.
	 */
	public int SSSAcquireSessionHandle(/* out_session_handle */NativeLong outSessionHandle){
        return ((CLong) callSSSAcquireSessionHandle.invoke(CLong.class, new Object[]{outSessionHandle})).intValue();}
	private final INativeFunction callSSSAcquireSessionHandle = LIB.getFunction("SSSAcquireSessionHandle");
	
	public int SSSCreateSession(/* session_handle */CLong session,
					 /* host */String host,
					 char[] password,
					 String userCredentials,
					 /* port */short port){
        // The password arrives as a char array and is turned into a String here before the native
        // call, so it must be non-null.
        return ((CLong) callSSSCreateSession.invoke(CLong.class, new Object[]{session,host,new String(password),userCredentials,port})).intValue();}
	private final INativeFunction callSSSCreateSession = LIB.getFunction("SSSCreateSession");

	public int SSSCreateSessionProxy(/* session_handle */CLong session,
					/* host */String host,
					char[] password,
					String userCredentials,
					/* port */short port,
					/* proxy_host */String proxyHost,
					short proxyPort,
					/* proxy_user */String proxyUser,
					/* proxy_pass */char[] proxyPassword
					){
     	// The proxy password goes through the same String conversion as the server password, so
     	// proxyPassword must also be non-null.
     	return ((CLong) callSSSCreateSessionProxy.invoke(CLong.class, new Object[]{session, host,new String(password),userCredentials,port, proxyHost , proxyPort ,proxyUser,new String(proxyPassword)})).intValue();}
	private final INativeFunction callSSSCreateSessionProxy = LIB.getFunction("SSSCreateSessionProxy");

	public int SSSDestroySession(/* session_handle */CLong session){
        return ((CLong) callSSSDestroySession.invoke(CLong.class, new Object[]{session})).intValue();}
	private final INativeFunction callSSSDestroySession = LIB.getFunction("SSSDestroySession");

    public int SSSSetConnectTimeout(/* session_handle */CLong session, 
									/*  timeout */CLong timeout){
		// The timeout is passed as a C long; MultisignAPILibrary supplies it in seconds.
		return ((CLong) callSSSSetConnectTimeout.invoke(CLong.class, new Object[]{session, timeout})).intValue();}
	private final INativeFunction callSSSSetConnectTimeout = LIB.getFunction("SSSSetConnectTimeout");
       
    public int SSSSetLogFunction(ICallback logger){
		// The Java callback is wrapped into a native callback object before it is handed to the
		// library.
		INativeCallback loggerCB = NativeInterface.get().createCallback(logger);
		return ((CLong) callSSSSetLogFunction.invoke(CLong.class, new Object[]{loggerCB})).intValue();}
	private final INativeFunction callSSSSetLogFunction = LIB.getFunction("SSSSetLogFunction");

	public int SSSSetOperationTimeout(/* session_handle */CLong session,
					    /*  timeout */CLong timeout){
		// Same shape as the connect timeout: the session handle, then the timeout in seconds as a
		// C long.
		return ((CLong) callSSSSetOperationTimeout.invoke(CLong.class, new Object[]{session, timeout})).intValue();}
	private final INativeFunction callSSSSetOperationTimeout = LIB.getFunction("SSSSetOperationTimeout");

	public int SSSSetSessionCAFileName(/* session_handle */CLong session,
					    /*  CA_file_name */String cAFileName){
		return ((CLong) callSSSSetSessionCAFileName.invoke(CLong.class, new Object[]{session, cAFileName})).intValue();}
	private final INativeFunction callSSSSetSessionCAFileName = LIB.getFunction("SSSSetSessionCAFileName");

        // int SSSSign( CLong session_handle, 
        //              void *digest, 
        //              CLong digest_len, 
        //              CLong sign_type, 
        //              void *out_signature, 
        //              NativeLong *out_signature_len, 
        //              void *out_cert, 
        //              NativeLong *out_cert_len, 
        //              int key_id, 
        //              int hash_id );
	public int SSSSign(/* session_handle */CLong session, 
			/* digest */INativeObject digest, 
			/* digest_len */CLong digestLen, 
			/* sign_type */CLong signType, 
			/* out_signature */INativeObject outSignature, 
			/* out_signature_len */NativeLong outSignatureLen, 
			/* out_cert */INativeObject outCert, 
			/* out_cert_len */NativeLong outCertLen, 
			/* key_id */int keyId, 
			/* hash_id */int hashId){
		// Arguments go in the order of the C signature above. MultisignAPILibrary.sign passes null
		// for out_cert and out_cert_len and 0 for key_id.
		return ((CLong) callSSSSign.invoke(CLong.class, new Object[]
{session, digest, digestLen, signType, outSignature, outSignatureLen, outCert, outCertLen, keyId, hashId})).intValue();}
	private final INativeFunction callSSSSign = LIB.getFunction("SSSSign");

}
