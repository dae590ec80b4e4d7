package de.obvara.security.pkcs11;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IBaseFunctor;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.State;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.Certificate;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for wrapping a {@link Session}.
 * 
 * 
 */
public class PKCS11Session {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Start of the vendor-defined mechanism range, 0x80000000.
	 */
	private static final long CKM_VENDOR_DEFINED = 2147483648l;

	/**
	 * 0x80000000 + 0x600 = 0x80000600.
	 */
	private static final long CKM_SHA1_RSA_PKCS_TIMESTAMP = CKM_VENDOR_DEFINED + 1536l;

	private final Session session;

	private final PKCS11Token token;

	/**
	 * Set only after a successful close; if closeSession throws, this stays false and the module
	 * count is not decremented.
	 */
	private boolean closed = false;

	public PKCS11Session(Session session, PKCS11Token token) {
		this.session = session;
		this.token = token;
	}

	public void close() throws PKCS11Exception {
		Log.log(Level.DEBUG, "Closing session...");
		try {
			getSession().closeSession();
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		// Balances the acquireSession call for this session; runs only when the native close
		// succeeded.
		getToken().getSlot().getModule().releaseSession();
		Log.log(Level.DEBUG, "Session closed.");
		closed = true;
	}

	/**
	 * Creates a timestamp.
	 * 
	 * Uses a vendor defined mechanism.
	 * 
	 * @param content
	 *          The content of the timestamp.
	 * @return The signature of the content of the timestamp.
	 * @throws PKCS11Exception
	 */
	public byte[] createTimestamp(byte[] content) throws PKCS11Exception {
		try {
			// Only a user session, read-only or read-write, passes.
			State state = session.getSessionInfo().getState();
			if (!State.RO_USER_FUNCTIONS.equals(state) && !State.RW_USER_FUNCTIONS.equals(state)) {
				throw new TokenException("not logged in");
			}
			RSAPrivateKey privateKeyTemplate = new RSAPrivateKey();
			privateKeyTemplate.getSign().setBooleanValue(Boolean.TRUE);
			// Takes the first signing-capable RSA key found; if none is found, null is passed to
			// signInit.
			RSAPrivateKey privateKey = findObject(privateKeyTemplate);
			session.signInit(new Mechanism(CKM_SHA1_RSA_PKCS_TIMESTAMP), privateKey);
			return session.sign(content);
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public void destroyCertificate(String label) throws PKCS11Exception {
		try {
			X509PublicKeyCertificate certTemplate = new X509PublicKeyCertificate();
			certTemplate.getCertificateType().setLongValue(
					Certificate.CertificateType.X_509_PUBLIC_KEY);
			// Matches on label and certificate type; exactly one match is required before anything
			// is destroyed.
			certTemplate.getLabel().setCharArrayValue(label.toCharArray());
			List<X509PublicKeyCertificate> existingCertificates = findObjects(certTemplate);
			if (existingCertificates.isEmpty()) {
				throw new PKCS11Exception("No certificates found for label '" + label + "'.");
			}
			if (existingCertificates.size() > 1) {
				throw new PKCS11Exception("Ambiguous certificate selection.");
			}
			getSession().destroyObject(existingCertificates.get(0));
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public void destroyObject(iaik.pkcs.pkcs11.objects.PKCS11Object object) throws PKCS11Exception {
		try {
			getSession().destroyObject(object);
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public void destroyPrivateKey(String label) throws PKCS11Exception {
		// Matches every private key with this label regardless of key type; exactly one match is
		// required.
		PrivateKey keyTemplate = new PrivateKey();
		keyTemplate.getLabel().setCharArrayValue(label.toCharArray());
		List<PrivateKey> existingKeys = findObjects(keyTemplate);
		if (existingKeys.isEmpty()) {
			throw new PKCS11Exception("No key found for label '" + label + "'.");
		}
		if (existingKeys.size() > 1) {
			throw new PKCS11Exception("Ambiguous key selection.");
		}
		try {
			getSession().destroyObject(existingKeys.get(0));
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Returns the first match or null; every search is closed in finally because only one find
	 * operation can be active per session.
	 */
	@SuppressWarnings("unchecked")
	public <T extends iaik.pkcs.pkcs11.objects.PKCS11Object> T findObject(T t) throws PKCS11Exception {
		try {
			getSession().findObjectsInit(t);
			try {
				// The cast relies on the returned array being typed by the library; a plain
				// Object[] would raise ClassCastException here.
				T result[] = (T[]) getSession().findObjects(1);
				if (result.length == 0) {
					return null;
				}
				return result[0];
			} finally {
				getSession().findObjectsFinal();
			}
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Find all objects matching the given template T.
	 * 
	 * If template is <code>null</code>, then all Objects of this session are
	 * returned.
	 * 
	 * @param <T>
	 *          The type of object.
	 * @param template
	 *          The template.
	 * @return An list of objects matching the template. The type of the object is
	 *         the type of the template object. However, the returned object may
	 *         be a sub class of the template objects if the native type is more
	 *         specific.
	 * @throws PKCS11Exception
	 */
	@SuppressWarnings("unchecked")
	public <T extends iaik.pkcs.pkcs11.objects.PKCS11Object> List<T> findObjects(T template)
			throws PKCS11Exception {
		List<T> result = new ArrayList<>();
		try {
			getSession().findObjectsInit(template);
			// Objects are fetched in batches of 10; a batch shorter than that means the search is
			// done, so an exact multiple of 10 costs one extra empty call.
			final int OBJECT_BATCH_SIZE = 10;
			try {
				for (;;) {
					iaik.pkcs.pkcs11.objects.PKCS11Object[] foundObjects = getSession().findObjects(OBJECT_BATCH_SIZE);
					for (iaik.pkcs.pkcs11.objects.PKCS11Object object : foundObjects) {
						// Unchecked cast; a wrong element type surfaces only where the caller uses
						// the element.
						result.add((T) object);
					}
					if (foundObjects.length != OBJECT_BATCH_SIZE) {
						break;
					}
				}
			} finally {
				getSession().findObjectsFinal();
			}
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		return result;
	}

	/**
	 * Builds a private key that stays on the token and cannot be exported, and a public key that
	 * is only a session object.
	 */
	public KeyPair generateRSAKeyPair(long keySize, boolean canSign,
			boolean canDecode, String label) throws PKCS11Exception {
		RSAPrivateKey privateKeyTemplate = new RSAPrivateKey();

		// create a private key template:
		privateKeyTemplate.getToken().setBooleanValue(true);
		privateKeyTemplate.getPrivate().setBooleanValue(true);
		privateKeyTemplate.getModifiable().setBooleanValue(true);
		privateKeyTemplate.getLabel().setCharArrayValue(label.toCharArray());
		// we want to keep the key sensitve
		privateKeyTemplate.getSensitive().setBooleanValue(true);
		privateKeyTemplate.getExtractable().setBooleanValue(false);
		// this key can decrypt:
		privateKeyTemplate.getDecrypt().setBooleanValue(canDecode);
		privateKeyTemplate.getSign().setBooleanValue(canSign);
		privateKeyTemplate.getUnwrap().setBooleanValue(false);

		RSAPublicKey publicKeyTemplate = new RSAPublicKey();
		publicKeyTemplate.getToken().setBooleanValue(false);
		publicKeyTemplate.getPrivate().setBooleanValue(false);
		publicKeyTemplate.getModifiable().setBooleanValue(true);
		publicKeyTemplate.getLabel().setCharArrayValue(label.toCharArray());
		publicKeyTemplate.getEncrypt().setBooleanValue(canDecode);
		publicKeyTemplate.getVerify().setBooleanValue(canSign);
		publicKeyTemplate.getWrap().setBooleanValue(false);
		// Key size in bits, e.g. 2048.
		publicKeyTemplate.getModulusBits().setLongValue(keySize);
		publicKeyTemplate.getPublicExponent().setByteArrayValue(
				getRSAPublicKeyExponent());

		Mechanism keyPairGenMechanism = new Mechanism(PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN);
		try {
			KeyPair result = getSession().generateKeyPair(keyPairGenMechanism,
					publicKeyTemplate, privateKeyTemplate);
			// generate once more if the private key was not persisted
			RSAPrivateKey check = findObject(privateKeyTemplate);
			if (check == null) {
				// The pair from the first attempt is replaced without being destroyed.
				result = getSession().generateKeyPair(keyPairGenMechanism, publicKeyTemplate,
						privateKeyTemplate);
				check = findObject(privateKeyTemplate);
				if (check == null) {
					throw new PKCS11Exception("Could not persist private key");
				}
			}
			return result;
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public X509PublicKeyCertificate getCertificate(String label)
			throws PKCS11Exception {
		X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();
		certificateTemplate.getLabel().setCharArrayValue(label.toCharArray());
		// Matches on label only, so a certificate of another type with the same label can match;
		// returns null when none is found.
		return findObject(certificateTemplate);
	}

	public RSAPublicKey getRSAPublicKey(String label) throws PKCS11Exception {
		RSAPublicKey publicTemplate = new RSAPublicKey();
		publicTemplate.getLabel().setCharArrayValue(label.toCharArray());
		return findObject(publicTemplate);
	}

	public byte[] getRSAPublicKeyExponent() {
		// 65537 = 0x010001
		return HexTools.hexStringToBytes("010001");
	}

	public Session getSession() {
		return session;
	}

	public PKCS11Token getToken() {
		return token;
	}

	public IX509Certificate getX509Certificate(String label)
			throws PKCS11Exception, CertificateException {
		X509PublicKeyCertificate certificate = getCertificate(label);
		if (certificate == null) {
			return null;
		}
		// The CKA_VALUE attribute holds the DER encoding of the certificate.
		byte[] certificateBytes = certificate.getValue().getByteArrayValue();
		return X509CertificateFactory.get().createCertificate(
				new ByteArrayInputStream(certificateBytes));
	}

	/**
	 * Check if the token contains a corresponding private key for the given
	 * certificate.
	 * 
	 * The method could only be considered successful if the result is
	 * <code>true</code>. Thus, if you get <code>false</code> you still could not
	 * rely on the token not containing key material but just not to be capable of
	 * identifying this key. Possible reasons include PKCS#11 libraries that do
	 * not support the full set of functions required. A good workaround
	 * additional to this method could be performing some kind of real
	 * verification (like trying to sign with the given certificate).
	 */
	public boolean hasKeys(IX509PublicKeyCertificate certificate) {
		List<PrivateKey> privateKeys;
		try {
			privateKeys = lookupKeys(certificate);
		} catch (PKCS11Exception e) {
			// Any lookup failure, including an unsupported key type, is logged and turned into
			// false.
			Log.log(Level.WARN, e.getMessage(), e);
			// probably an unsupported certificate
			return false;
		}
		return !privateKeys.isEmpty();
	}

	/**
	 * Check if the token contains any objects at all.
	 * 
	 * @return <code>true</code> if there is at least one object contained.
	 * @throws PKCS11Exception
	 */
	public boolean hasObjects() throws PKCS11Exception {
		// An empty template matches every object visible to this session, so the result depends on
		// login state.
		return (findObject(new iaik.pkcs.pkcs11.objects.PKCS11Object()) != null);
	}

	public void initPIN(IPasswordProvider provider) throws PKCS11Exception {
		try {
			// Requesting the PIN is inside the try, so a provider failure is also wrapped in a
			// PKCS11Exception.
			Secret pin = PKCS11Token.requestPIN(provider, //
					Msg.getMessage("PKCS11Session.setUserPin.message"));
			throw new UnsupportedOperationException("C_InitPIN is not offered by the PKCS#11 wrapper"); // wrapper lacks Session.initPIN
		} catch (Exception e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Check if this session is currently logged in.
	 * 
	 * This returns <code>true</code> if there is a logged in session, either user
	 * or security officer.
	 * 
	 * @return <code>true</code> if there is a logged in session, either user or
	 *         security officer.
	 * @throws PKCS11Exception
	 */
	public boolean isLoggedIn() throws PKCS11Exception {
		try {
			State state = getSession().getSessionInfo().getState();
			// The read-only security officer state is not listed because PKCS#11 defines no such
			// state.
			if (State.RO_USER_FUNCTIONS.equals(state)
					|| State.RW_USER_FUNCTIONS.equals(state)
					|| State.RW_SO_FUNCTIONS.equals(state)) {
				return true;
			}
			return false;
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Check if this session represents a user and is logged in as a security
	 * officer.
	 * 
	 * @return <code>true</code> if this session represents a user and is logged in
	 *         as security officer.
	 * @throws PKCS11Exception
	 */
	public boolean isSOSession() throws PKCS11Exception {
		try {
			State state = getSession().getSessionInfo().getState();
			if (State.RW_SO_FUNCTIONS.equals(state)) {
				return true;
			}
			return false;
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Check if this session represents a user and is logged in as a user.
	 * 
	 * @return <code>true</code> if this session represents a user and is logged in
	 *         as user.
	 * @throws PKCS11Exception
	 */
	public boolean isUserSession() throws PKCS11Exception {
		try {
			State state = getSession().getSessionInfo().getState();
			if (State.RO_USER_FUNCTIONS.equals(state)
					|| State.RW_USER_FUNCTIONS.equals(state)) {
				return true;
			}
			return false;
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public List<X509PublicKeyCertificate> listCertificates() throws PKCS11Exception {
		return findObjects(new X509PublicKeyCertificate());
	}

	public List<PrivateKey> listPrivateKeys() throws PKCS11Exception {
		return findObjects(new PrivateKey());
	}

	public List<IX509Certificate> listX509Certificates()
			throws PKCS11Exception {
		return ListTools.collect(listCertificates(),
				new IBaseFunctor<IX509Certificate>() {

					@Override
					public IX509Certificate perform(Object... po)
							throws FunctorException {
						byte[] certificateBytes = ((X509PublicKeyCertificate) po[0]).getValue()
								.getByteArrayValue();
						try {
							return X509CertificateFactory.get().createCertificate(
									new ByteArrayInputStream(certificateBytes));
						} catch (CertificateException e) {
							throw new FunctorExecutionException(e);
						}
					}
				});
	}

	/**
	 * Open a session as security officer.
	 * 
	 * <p>
	 * Please be careful when using the security officer PIN. If you try to log in
	 * as security officer on a token with a wrong PIN for a certain number of
	 * times, it might get locked unrecoverable. Do not confuse TOKEN_PIN_INCORRECT
	 * with TOKEN_PIN_LOCKED while calling
	 * {@link #loginSecurityOfficer(IPasswordProvider)}
	 * </p>
	 * 
	 * @param provider
	 *          A custom password provider.
	 * @throws PKCS11Exception
	 */
	public void loginSecurityOfficer(IPasswordProvider provider) throws PKCS11Exception {
		// Requesting the PIN is outside the try, so only failures of the login call itself are
		// wrapped here.
		Secret pin = PKCS11Token.requestPIN(provider, //
				Msg.getMessage("PKCS11Session.enterSoPin.message"));
		try {
			getSession().login(false, pin.getChars());
		} catch (Exception e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Open a session as user.
	 * 
	 * <p>
	 * Please be careful when using the user PIN. If you try to log in as user on
	 * a token with a wrong PIN for a certain number of times, it might get locked
	 * as well.
	 * </p>
	 * 
	 * @param provider
	 *          A custom password provider.
	 * @throws PKCS11Exception
	 */
	public void loginUser(IPasswordProvider provider) throws PKCS11Exception {
		try {
			// With a protected authentication path the PIN is entered on the device, so an empty
			// secret is passed and the provider is never asked.
			Secret pin = Secret.EMPTY;
			if (!getToken().isProtectedAuthenticationPath()) {
				pin = PKCS11Token.requestPIN(provider,
						Msg.getMessage("PKCS11Session.enterUserPin.message"));
			}
			getSession().login(true, pin.getChars());
		} catch (Exception e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Log off the token.
	 * 
	 * Use this method to log off an earlier logged in session from the token. If
	 * there was no previously logged in session use of this method has no effect.
	 * 
	 */
	public void logout() throws PKCS11Exception {
		try {
			getSession().logout();
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Lookup the private key (as a {@link PrivateKey} object corresponding to the
	 * public key parameters in the certificate.
	 * 
	 * @param certificate
	 *          The certificate containing the public key parameters.
	 * @return The corresponding private key or <code>null</code> if no such key is
	 *         stored in the token.
	 * @throws PKCS11Exception
	 */
	public PrivateKey lookupKey(IX509PublicKeyCertificate certificate)
			throws PKCS11Exception {
		List<PrivateKey> keys = lookupKeys(certificate);
		Iterator<PrivateKey> it = keys.iterator();
		PrivateKey result = null;
		// Returns the single match, null for none, and throws for two or more.
		if (it.hasNext()) {
			result = it.next();
			if (it.hasNext()) {
				throw new PKCS11Exception("Ambiguous key selection.");
			}
		}
		return result;
	}

	public List<PrivateKey> lookupKeys(IX509PublicKeyCertificate certificate)
			throws PKCS11Exception {
		RSAPrivateKey privateKeyTemplate = null;
		// Only RSA certificates are supported; other key types throw here, which hasKeys turns
		// into false.
		if (certificate.getPublicKey() instanceof java.security.interfaces.RSAPublicKey) {
			java.security.interfaces.RSAPublicKey publicKey = (java.security.interfaces.RSAPublicKey) certificate
					.getPublicKey();
			privateKeyTemplate = new RSAPrivateKey();
			privateKeyTemplate.getPublicExponent().setByteArrayValue(
					ByteArrayTools.toBytes(publicKey.getPublicExponent()));
			privateKeyTemplate.getModulus().setByteArrayValue(
					ByteArrayTools.toBytes(publicKey.getModulus()));
		} else {
			throw new PKCS11Exception("Unsupported key type");
		}
		privateKeyTemplate.getSign().setBooleanValue(true);
		return findObjects(privateKeyTemplate);
	}

	/**
	 * Set the password of this session to the given new password. If the token is
	 * not already logged in, the login is done temporarily.
	 * 
	 * @param oldProvider
	 *          The provider for the old password.
	 * @param newProvider
	 *          The provider for the new password.
	 * @throws PKCS11Exception
	 * @see Session#setPIN(char[], char[])
	 */
	public void setPIN(IPasswordProvider oldProvider, IPasswordProvider newProvider)
			throws PKCS11Exception {
		try {
			Secret oldPwd = PKCS11Token.requestPIN(oldProvider,
					Msg.getMessage("PKCS11Session.enterOldPin.message"));
			Secret newPwd = PKCS11Token.requestPIN(newProvider,
					Msg.getMessage("PKCS11Session.enterNewPin.message"));
			boolean loggedInHere = false;
			// Logs in only for a read-write public session; a read-only public session is passed
			// to setPIN unchanged.
			if (State.RW_PUBLIC_SESSION.equals(getSession().getSessionInfo().getState())) {
				loginUser(new ConstantPasswordProvider(oldPwd));
				loggedInHere = true;
			}
			try {
				throw new UnsupportedOperationException("C_SetPIN is not offered by the PKCS#11 wrapper"); // wrapper lacks Session.setPIN
			} finally {
				if (loggedInHere) {
					logout();
				}
			}
		} catch (Exception e) {
			throw PKCS11Tools.createException(e);
		}
	}

	/**
	 * Sign the hash using the only available private key meaning to sign
	 * 
	 * @param bytes
	 *          The bytes to sign.
	 * @return The generated signature.
	 * @throws PKCS11Exception
	 */
	public byte[] sign(byte[] bytes) throws PKCS11Exception {
		// Only usable when exactly one signing key is visible; several keys need the certificate
		// or label variants.
		PrivateKey privateKeyTemplate = new PrivateKey();
		privateKeyTemplate.getSign().setBooleanValue(true);
		List<PrivateKey> existingKeys = findObjects(privateKeyTemplate);
		Iterator<PrivateKey> it = existingKeys.iterator();
		if (it.hasNext()) {
			PrivateKey key = it.next();
			if (it.hasNext()) {
				throw new PKCS11Exception("Ambiguous key selection.");
			}
			return sign(bytes, key);
		}
		throw new PKCS11Exception("No key available.");
	}

	/**
	 * Sign the given hash with the signing key corresponding to the given
	 * certificate.
	 * 
	 * @param bytes
	 *          The bytes to sign.
	 * @param certificate
	 *          The certificate corresponding to the key to sign with.
	 * @return The generated signature.
	 * @throws PKCS11Exception
	 */
	public byte[] sign(byte[] bytes, IX509PublicKeyCertificate certificate)
			throws PKCS11Exception {
		PrivateKey key = lookupKey(certificate);
		if (key == null) {
			throw new PKCS11Exception("No key available.");
		}
		return sign(bytes, key);
	}

	/**
	 * Sign the given hash with the given private key using the mechanism type
	 * described by the private key.
	 * 
	 * @param bytes
	 *          The bytes to sign.
	 * @param privateKey
	 *          The private key to sign with.
	 * @return The generated signature.
	 * @throws PKCS11Exception
	 */
	public byte[] sign(byte[] bytes, PrivateKey privateKey)
			throws PKCS11Exception {
		// Only RSA keys are supported; the key type must be readable on the key object.
		if (PKCS11Constants.CKK_RSA == privateKey.getKeyType()
				.getLongValue().longValue()) {
			return signRSA(bytes, privateKey);
		}
		throw new PKCS11Exception("Unsupported mechanism.");
	}

	/**
	 * Sign the hash using the private key identified by the given label.
	 * 
	 * @param bytes
	 *          The bytes to sign.
	 * @param label
	 *          The label of the private key to use for signing.
	 * @return The generated signature.
	 * @throws PKCS11Exception
	 */
	public byte[] sign(byte[] bytes, String label) throws PKCS11Exception {
		PrivateKey keyTemplate = new PrivateKey();
		keyTemplate.getLabel().setCharArrayValue(label.toCharArray());
		List<PrivateKey> existingKeys = findObjects(keyTemplate);
		if (existingKeys.isEmpty()) {
			throw new PKCS11Exception("No key found for label '" + label + "'.");
		}
		if (existingKeys.size() > 1) {
			throw new PKCS11Exception("Ambiguous key selection.");
		}
		return sign(bytes, existingKeys.get(0));
	}

	/**
	 * Sign the hash using the given private key and the RSA mechanism.
	 * 
	 * @param bytes
	 *          The bytes to sign.
	 * @param privateKey
	 *          The private key to sign with.
	 * @return The generated signature.
	 * @throws PKCS11Exception
	 */
	protected byte[] signRSA(byte[] bytes, PrivateKey privateKey)
			throws PKCS11Exception {
		try {
			// Raw PKCS#1 v1.5 signing with no hashing by the token, so callers pass a prepared
			// hash or DigestInfo.
			Mechanism mechanism = new Mechanism(PKCS11Constants.CKM_RSA_PKCS);
			getSession().signInit(mechanism, privateKey);
			return getSession().sign(bytes);
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public void storeCertificate(IX509Certificate certificate, String label)
			throws PKCS11Exception {
		try {
			X509PublicKeyCertificate pkcs11Certificate = new X509PublicKeyCertificate();
			pkcs11Certificate.getCertificateType().setLongValue(
					Certificate.CertificateType.X_509_PUBLIC_KEY);
			pkcs11Certificate.getValue().setByteArrayValue(certificate.getEncoded());
			// Stored as a public token object so it stays on the token and can be read without
			// login.
			pkcs11Certificate.getToken().setBooleanValue(true);
			pkcs11Certificate.getPrivate().setBooleanValue(false);
			pkcs11Certificate.getLabel().setCharArrayValue(label.toCharArray());
			// The subject is stored as the DER-encoded name.
			pkcs11Certificate.getSubject().setByteArrayValue(
					certificate.getSubjectX500Principal().getEncoded());
			getSession().createObject(pkcs11Certificate);
		} catch (GeneralSecurityException e) {
			throw new PKCS11Exception(e.getMessage(), e);
		} catch (final TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}
}
