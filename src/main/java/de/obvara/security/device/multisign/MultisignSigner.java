/*
 * Signs a precomputed content digest through a native multisign client session and returns the
 * resulting PKCS#7/CMS container bytes. The session lives in clientApi. basicAuthenticate opens it
 * and keeps it open, and basicDispose closes it. basicSign opens a temporary session when none
 * exists and closes it again afterwards. Each signing call turns the digest algorithm name into an
 * OID, retries once after reconnecting on a client error, and checks that the returned container
 * really signs the requested digest before handing it back. Proxy settings are plain fields that
 * must be set before connect to take effect.
 */
package de.obvara.security.device.multisign;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.pkcs7.Pkcs7SignatureContainerValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.ServerBasedSigner;
import de.obvara.security.device.multisign.nativec.ClientAPIException;
import de.obvara.security.device.multisign.nativec.MultisignAPILibrary;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

/**
 * Signer for multisign.
 * 
 */
public class MultisignSigner extends ServerBasedSigner {
	private static final ILogger Log = PACKAGE.Log;

	public static final String ARG_CAFILENAME = "cafilename";

	public static final String ARG_PASSWORD = "password";

	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList(new String[] { "SHA256" });

	public static final String ARG_USER = "user";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static, so session creation and setup are serialized across every signer instance in the
	 * JVM, not just per object.
	 */
	private final static Object startLock = new Object();

	private String server;

	private int port;

	private final String user;

	private final String caFileName;

	private final Secret password;

	/**
	 * Null whenever no session is open. connect assigns it and disconnect resets it, and the other
	 * methods use this null check to decide whether to connect.
	 */
	private MultisignAPILibrary clientApi;

	/**
	 * The proxy fields are read only in connect, and a null proxyServer selects the direct
	 * connection branch.
	 */
	private Secret proxyPassword;

	private int proxyPort;

	private String proxyServer;

	private String proxyUserName;

	public MultisignSigner(IDevice device, String server, int port,
			String user, Secret password, String caFileName) {
		super(device);
		this.server = server;
		this.port = port;
		this.user = user;
		this.password = password;
		this.caFileName = caFileName;
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		// A session from an earlier authentication is reused rather than reopened.
		if (clientApi != null) {
			return;
		}
		connect();
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		disconnect();
	}

	protected byte[] basicSign(byte[] contentHash)
			throws SecurityApplicationException {
		// Remembers whether this call opened the session, so only that session is closed again
		// below. A session opened by basicAuthenticate stays open.
		boolean autoConnected = false;
		if (clientApi == null) {
			connect();
			autoConnected = true;
		}
		IDigest trustIDDigest;
		try {
			// contentHash is an encoded digest that also carries its algorithm name, which the
			// signing call needs to look up the OID.
			trustIDDigest = DigestTools.decode(contentHash);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
		// Passing true allows one reconnect-and-retry on a client error.
		PKCS7SignatureContainer container = basicSign(trustIDDigest, true);
		// we check that the signature is valid for the calculated contentHash
		// value. Otherwise this is a manipulationError.
		checkSignature(trustIDDigest, container);
		// this will close the connection
		if (autoConnected) {
			disconnect();
		}
		// everything is done - return the signature container bytes
		return container.getBytes();
	}

	protected PKCS7SignatureContainer basicSign(IDigest digest,
			boolean canRetry) throws SecurityApplicationException {
		PKCS7SignatureContainer container = null;
		try {
			Trace.get().sample(Level.INFO, "multisign sign enter");
			Log.log(Level.DEBUG, "multisign sign enter");
			// The native call takes the hash algorithm as an OID string, so the algorithm name is
			// translated first.
			String hashAlgId = de.obvara.security.algorithm.common.DigestAlgorithm
					.lookupOID(digest.getAlgorithmName());
			byte[] cms = clientApi.sign(digest.getBytes(), hashAlgId, 0);
			Trace.get().sample(Level.INFO, "multisign sign executed");
			Log.log(Level.DEBUG, "multisign sign parse cms");
			CMS cmsContainer = ASN1BasedTools.create(CMS.FACTORY, cms);
			container = new PKCS7SignatureContainer(cmsContainer);
		} catch (ClientAPIException e) {
			if (!canRetry) {
				throw new SecurityApplicationException(e.getLocalizedMessage(),
						e);
			}
			// we try a reconnect once
			try {
				disconnect();
				connect();
				container = basicSign(digest, false);
				return container;
			} catch (SecurityApplicationException inner) {
				disconnect();
			}
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		} finally {
			Log.log(Level.DEBUG, "multisign sign leave");
			Trace.get().sample(Level.DEBUG, "multisign sign leave");
		}
		return container;
	}

	protected void checkSignature(IDigest digest,
			PKCS7SignatureContainer container)
			throws SecurityApplicationException {
		try {
			Trace.get().sample(Level.DEBUG, "multisign validate enter");
			Pkcs7SignatureContainerValidator validator = new Pkcs7SignatureContainerValidator();
			// When isSigning succeeds, the container signs exactly this digest. Otherwise the
			// algorithm decides the error. If the container used the same digest algorithm, the
			// mismatch is treated as manipulation. If it used another algorithm, the digests
			// cannot be compared, and an unsupported algorithm message is raised.
			if (validator.isSigning(container, digest)) {
				return;
			}
			if (DigestAlgorithm.contains(
					container.getSignatureDigestAlgorithmsUsed(),
					digest.getAlgorithmName())) {
				throw new ManipulationException();
			} else {
				String message = Msg.getString(
						"MultisignSigner.UnsupportedDigestAlgorithm",
						digest.getAlgorithmName());
				throw new SecurityApplicationException(message);
			}
		} catch (IOException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		} finally {
			Trace.get().sample(Level.DEBUG, "multisign validate leave");
		}
	}

	protected void connect() throws SecurityApplicationException {
		try {
			Log.log(Level.DEBUG, "multisign connect " + user + "@" + server
					+ ":" + port);
			Trace.get().sample(Level.INFO, "multisign connect enter");
			// Creating the library object and opening and configuring its session happen under the
			// shared lock, so parallel connects do not interleave their native setup.
			synchronized (startLock) {

				clientApi = new MultisignAPILibrary();
				clientApi.openSession();
				clientApi.setCAFileName(caFileName);
				clientApi.setConnectTimeout(10);
				clientApi.setOperationTimeout(30);
				if (proxyServer == null) {
					// getChars can throw GeneralSecurityException, which is handled below.
					clientApi.connect(server, CryptoTools.getChars(getPassword()),
							user, (short) port);
				} else {
					clientApi.connect(server, CryptoTools.getChars(getPassword()),
							user, (short) port, proxyServer,
							(short) proxyPort, proxyUserName,
							CryptoTools.getChars(proxyPassword));
				}
			}
			Log.log(Level.DEBUG, "multisign connect success");
		} catch (ClientAPIException e) {
			Log.log(Level.WARN,
					"multisign connect failed (" + e.getMessage() + ")");
			// Each failure path calls disconnect first, so a half-opened session is closed and
			// clientApi is null again, and a later call can retry connect from scratch.
			disconnect();
			// Client error code 4 is reported as AuthenticationFailed, so callers see an
			// authentication failure rather than a generic error.
			if (e.getErrorCode() == 4) {
				throw new AuthenticationFailed(e.getLocalizedMessage(),
						new KnownReason(e.getLocalizedMessage(), e));
			}
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		} catch (UnsatisfiedLinkError e) {
			Log.log(Level.DEBUG, e.getMessage(), e);
			Log.log(Level.WARN, "multisign not installed");
			disconnect();
			throw new SecurityApplicationException(
					Msg.getString("MultisignSigner.ErrorUnsatisfiedLink"));
		} catch (GeneralSecurityException e) {
			Log.log(Level.WARN, "multisign decrypt password failed");
			disconnect();
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		} finally {
			Trace.get().sample(Level.INFO, "multisign connect leave");
		}
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	protected void disconnect() {
		if (clientApi == null) {
			return;
		}
		Log.log(Level.DEBUG, "multisign disconnect from " + user + "@" + server
				+ ":" + port);
		try {
			// The field is cleared in finally, so even a failing close leaves the signer ready to
			// open a new session.
			clientApi.closeSession();
		} catch (ClientAPIException e) {
			// ignored, the session is dropped in any case
		} finally {
			clientApi = null;
		}
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	public int getApproximatedContainerSize() {
		// 16 × 1024 = 16384, a fixed estimate independent of the digest or certificate.
		return 1024 * 16;
	}

	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@ResolveProperty(property = "host")
	public String getHost() {
		return getServer();
	}

	public String getLabel() {
		return Msg.getString("MultisignSigner.label", getServer(), getPort());
	}

	public Secret getPassword() {
		return password;
	}

	@ResolveProperty(property = "port")
	public int getPort() {
		return port;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	@ResolveProperty(property = "server")
	public String getServer() {
		return server;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	public String getUser() {
		return user;
	}

	public boolean isBasic() {
		return false;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setProxyPassword(Secret proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public void setServer(String server) {
		this.server = server;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
