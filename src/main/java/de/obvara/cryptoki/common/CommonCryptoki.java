package de.obvara.cryptoki.common;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.ICallback;
import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperation;
import de.obvara.cryptoki.api.IOperationDecrypt;
import de.obvara.cryptoki.api.IOperationDigest;
import de.obvara.cryptoki.api.IOperationEncrypt;
import de.obvara.cryptoki.api.IOperationFind;
import de.obvara.cryptoki.api.IOperationLogin;
import de.obvara.cryptoki.api.IOperationLogout;
import de.obvara.cryptoki.api.IOperationSign;
import de.obvara.cryptoki.api.IOperationVerify;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;
import de.obvara.cryptoki.operation.OperationLogin;
import de.obvara.cryptoki.operation.OperationLogout;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.nativec.api.IValueHolder;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * A base implementation of the {@link ICryptoki} interface providing session
 * management.
 * <p>
 * Also the basic functionality of the most important interface operations is
 * delegated down to a set of interface {@link IOperation}s. These have to be
 * provided by the concrete implementation by implementing the createXXX()
 * methods.
 */
public abstract class CommonCryptoki extends CryptokiAdapter {

	private static final ILogger Log = PACKAGE.Log;

	static private final Attribute ATTR_CERTIFICATE = new Attribute(
			"certificate");

	static private final Attribute ATTR_KEYENTITY = new Attribute("keyEntity");

	/**
	 * Get the X509Certificate associated to key.
	 * <p>
	 * <strong>Note</strong>: This is reserved API for internal use. It must not
	 * be used in user applications.
	 * 
	 * @param key
	 *            A private key handle.
	 * 
	 * @return An associated X509 certificate if available.
	 */
	public static IX509Certificate getCertificate(IObject key) {
		// The certificate is cached as a Java-side attribute on the key object, not as a token
		// attribute; the cast fails if some other type was stored under this key.
		return (IX509Certificate) key.getAttribute(ATTR_CERTIFICATE);
	}

	/**
	 * Get the X509Certificate associated to a private key.
	 * <p>
	 * <strong>Note</strong>: This is reserved API for internal use. It must not
	 * be used in user applications.
	 * 
	 * @param privateKey
	 *            A private key handle.
	 * 
	 * @return An associated X509 certificate if available.
	 */
	public static IX509PublicKeyCertificate getKeyEntity(IObject privateKey) {
		return (IX509PublicKeyCertificate) privateKey
				.getAttribute(ATTR_KEYENTITY);
	}

	/**
	 * Set a X509Certificate object associated.
	 * <p>
	 * <strong>Note</strong>: This is reserved API for internal use. It must not
	 * be used in user applications.
	 * 
	 * @param key
	 *            A private key handle.
	 * @param certificate
	 *            The certificate to set
	 */
	public static void setCertificate(IObject key,
			IX509Certificate certificate) {
		key.setAttribute(ATTR_CERTIFICATE, certificate);
	}

	/**
	 * Set a X509Certificate object associated to a private key.
	 * <p>
	 * <strong>Note</strong>: This is reserved API for internal use. It must not
	 * be used in user applications.
	 * 
	 * @param privateKey
	 *            A private key handle.
	 * @param certificate
	 *            The certificate to set
	 */
	public static void setKeyEntity(IObject privateKey,
			IX509PublicKeyCertificate certificate) {
		privateKey.setAttribute(ATTR_KEYENTITY, certificate);
	}

	private final Object slotChangedLock = new Object();

	private final List<ISession> sessions = new ArrayList<ISession>();

	private ISlot[] cachedSlots;

	/**
	 * Add a {@link ISession} to the list of tracked sessions.
	 * 
	 * @param session
	 *            The session to track.
	 */
	protected void addSession(ISession session) {
		sessions.add(session);
	}

	/**
	 * Close all tracked sessions. The last error encountered is rethrown after
	 * all sessions were processed.
	 */
	protected int basicCloseAllSessions() throws CryptokiException {
		// copy list to allow concurrent modification of sessions
		CryptokiException e = null;
		// The loop iterates over a copy because each close calls removeSession on this list, which
		// would otherwise throw ConcurrentModificationException.
		for (final ISession session : new ArrayList<ISession>(sessions)) {
			try {
				basicCloseSession(session);
			} catch (CryptokiException ee) {
				e = ee;
			} catch (RuntimeException ee) {
				// A runtime failure is mapped to CKR_DEVICE_ERROR so the loop continues and the
				// remaining sessions still get closed.
				e = new CryptokiException(ICryptoki.CKR_DEVICE_ERROR);
			}
		}
		if (e != null) {
			// Only the last error is rethrown; earlier errors are overwritten.
			throw e;
		}
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicCloseAllSessions(ISlot)
	 */
	@Override
	protected int basicCloseAllSessions(ISlot slot) throws CryptokiException {
		slot.closeAllSessions();
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicCloseSession(ISession)
	 */
	@Override
	protected int basicCloseSession(ISession session) throws CryptokiException {
		session.close();
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicDecrypt(ISession, byte[], byte[], IValueHolder)
	 */
	@Override
	protected int basicDecrypt(ISession session, byte[] pEncryptedData,
			byte[] pData, IValueHolder<Number> size_ref)
			throws CryptokiException {
		IOperationDecrypt operation = ensureOperation(session,
				IOperationDecrypt.class);

		// A null output buffer is a length query only: it reports the expected size and leaves the
		// operation running.
		if (pData == null) {
			size_ref.set(operation.decryptComputeLength(pEncryptedData));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			// The whole input is decrypted before the buffer size is checked, so a too-small
			// buffer still costs one full decryption and the retry decrypts again.
			byte[] newData = operation.decrypt(pEncryptedData);
			size_ref.set(newData.length);
			if (pData.length < newData.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(newData, 0, pData, 0, newData.length);
				rv = CKR_OK;
			}
		} finally {
			// A CKR_BUFFER_TOO_SMALL result leaves the operation active so the caller can retry
			// with a larger buffer, as the PKCS#11 two-call pattern requires; any other result,
			// including an exception, ends it.
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicDecryptFinal(ISession, byte[], IValueHolder)
	 */
	@Override
	protected int basicDecryptFinal(ISession session, byte[] pLastPart,
			IValueHolder<Number> size_ref) throws CryptokiException {
		IOperationDecrypt operation = ensureOperation(session,
				IOperationDecrypt.class);

		if (pLastPart == null) {
			size_ref.set(operation.decryptComputeLength(null));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			byte[] lastPart = operation.decryptFinal();
			size_ref.set(lastPart.length);
			if (pLastPart.length < lastPart.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(lastPart, 0, pLastPart, 0, lastPart.length);
				rv = CKR_OK;
			}
		} finally {
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicDecryptInit(ISession, Mechanism, IObject)
	 */
	@Override
	protected int basicDecryptInit(ISession session, Mechanism pMechanism,
			IObject hKey) throws CryptokiException {
		ensureOperation(session, null);
		IOperationDecrypt operation = createOperationDecrypt(session);
		operation.decryptInit(pMechanism, hKey);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicDecryptUpdate(ISession, byte[], byte[], IValueHolder)
	 */
	@Override
	protected int basicDecryptUpdate(ISession session, byte[] pEncryptedPart,
			byte[] pPart, IValueHolder<Number> size_ref)
			throws CryptokiException {
		IOperationDecrypt operation = ensureOperation(session,
				IOperationDecrypt.class);
		// An update does not end the operation in either branch, because more parts or a final
		// call are expected.
		if (pPart == null) {
			size_ref.set(operation.decryptComputeLength(pEncryptedPart));
			return ICryptoki.CKR_OK;
		}
		// The update path uses decryptUpdate, which keeps the operation open for more parts. It
		// only buffers the part, so no output is reported here; the final call returns the
		// plaintext.
		operation.decryptUpdate(pEncryptedPart);
		size_ref.set(0);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicDigest(ISession, byte[], byte[], IValueHolder)
	 */
	@Override
	protected int basicDigest(ISession session, byte[] pData, byte[] pDigest,
			IValueHolder<Number> size_ref) throws CryptokiException {
		IOperationDigest operation = ensureOperation(session,
				IOperationDigest.class);

		if (pDigest == null) {
			size_ref.set(operation.digestComputeLength(pData));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			byte[] newData = operation.digest(pData);
			size_ref.set(newData.length);
			if (pDigest.length < newData.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(newData, 0, pDigest, 0, newData.length);
				rv = CKR_OK;
			}
		} finally {
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicDigestFinal(ISession, byte[], IValueHolder)
	 */
	@Override
	protected int basicDigestFinal(ISession session, byte[] pDigest,
			IValueHolder<Number> size_ref) throws CryptokiException {
		IOperationDigest operation = ensureOperation(session,
				IOperationDigest.class);

		if (pDigest == null) {
			size_ref.set(operation.digestComputeLength(null));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			byte[] digest = operation.digestFinal();
			size_ref.set(digest.length);
			if (pDigest.length < digest.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(digest, 0, pDigest, 0, digest.length);
				rv = CKR_OK;
			}
		} finally {
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicDigestInit(ISession, Mechanism)
	 */
	@Override
	protected int basicDigestInit(ISession session, Mechanism pMechanism)
			throws CryptokiException {
		ensureOperation(session, null);
		IOperationDigest operation = createOperationDigest(session);
		operation.digestInit(pMechanism);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicDigestUpdate(ISession, byte[])
	 */
	@Override
	protected int basicDigestUpdate(ISession session, byte[] pPart)
			throws CryptokiException {
		IOperationDigest operation = ensureOperation(session,
				IOperationDigest.class);
		operation.digestUpdate(pPart);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicEncrypt(ISession, byte[], byte[], IValueHolder)
	 */
	@Override
	protected int basicEncrypt(ISession session, byte[] pData,
			byte[] pEncryptedData, IValueHolder<Number> ulEncryptedDataLen_ref)
			throws CryptokiException {
		IOperationEncrypt operation = ensureOperation(session,
				IOperationEncrypt.class);

		if (pEncryptedData == null) {
			ulEncryptedDataLen_ref
					.set(operation.encryptComputeLength(pData));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			byte[] newData = operation.encrypt(pData);
			ulEncryptedDataLen_ref.set(newData.length);
			if (pEncryptedData.length < newData.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(newData, 0, pEncryptedData, 0, newData.length);
				rv = CKR_OK;
			}
		} finally {
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicEncryptFinal(ISession, byte[], IValueHolder)
	 */
	@Override
	protected int basicEncryptFinal(ISession session, byte[] pLastEncryptedPart,
			IValueHolder<Number> pulLastEncryptedPartLen_ref)
			throws CryptokiException {
		IOperationEncrypt operation = ensureOperation(session,
				IOperationEncrypt.class);

		if (pLastEncryptedPart == null) {
			pulLastEncryptedPartLen_ref.set(operation
					.encryptComputeLength(null));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			byte[] lastPart = operation.encryptFinal();
			pulLastEncryptedPartLen_ref.set(lastPart.length);
			if (pLastEncryptedPart.length < lastPart.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(lastPart, 0, pLastEncryptedPart, 0,
						lastPart.length);
				rv = CKR_OK;
			}
		} finally {
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicEncryptInit(ISession, Mechanism, IObject)
	 */
	@Override
	protected int basicEncryptInit(ISession session, Mechanism pMechanism,
			IObject hKey) throws CryptokiException {
		ensureOperation(session, null);
		IOperationEncrypt operation = createOperationEncrypt(session);
		operation.encryptInit(pMechanism, hKey);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicEncryptUpdate(ISession, byte[], byte[], IValueHolder)
	 */
	@Override
	protected int basicEncryptUpdate(ISession session, byte[] pPart,
			byte[] pEncryptedPart, IValueHolder<Number> pulEncryptedPartLen_ref)
			throws CryptokiException {
		IOperationEncrypt operation = ensureOperation(session,
				IOperationEncrypt.class);
		if (pEncryptedPart == null) {
			pulEncryptedPartLen_ref.set(operation.encryptComputeLength(pPart));
			return ICryptoki.CKR_OK;
		}
		// Like the decrypt path, the update path calls encryptUpdate, which keeps the operation
		// open for more parts.
		byte[] encryptedPart = operation.encryptUpdate(pPart);
		pulEncryptedPartLen_ref.set(encryptedPart.length);
		if (pEncryptedPart.length < encryptedPart.length) {
			// buffer too small
			return ICryptoki.CKR_BUFFER_TOO_SMALL;
		} else {
			System.arraycopy(encryptedPart, 0, pEncryptedPart, 0,
					encryptedPart.length);
			return ICryptoki.CKR_OK;
		}
	}

	/*
	 * @see ICryptoki#basicFinalize(Object)
	 */
	@Override
	protected int basicFinalize(Object pReserved) throws CryptokiException {
		// Waking the waiters first lets every thread blocked in waitChangedSlot see the changed
		// initialization id and leave with CKR_CRYPTOKI_NOT_INITIALIZED.
		synchronized (slotChangedLock) {
			Log.log(Level.DEBUG, "slotChangedLock notify");
			slotChangedLock.notifyAll();
		}
		// Sessions are closed before the superclass finalizes, so each session can still end its
		// operation while the cryptoki is initialized.
		basicCloseAllSessions();
		return super.basicFinalize(pReserved);
	}

	/*
	 * @see ICryptoki#basicFindObjects(ISession, IObject[], IValueHolder)
	 */
	@Override
	protected int basicFindObjects(ISession session,
			IObject[] phObject, IValueHolder<Number> ulObjectCount_ref)
			throws CryptokiException {
		IOperationFind operation = ensureOperation(session,
				IOperationFind.class);
		int found = operation.findObjects(phObject);
		ulObjectCount_ref.set(found);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicFindObjectsFinal(ISession)
	 */
	@Override
	protected int basicFindObjectsFinal(ISession session)
			throws CryptokiException {
		IOperationFind operation = ensureOperation(session,
				IOperationFind.class);
		// The operation ends even if findFinal throws, so a failed find cannot block the next init
		// on this session.
		try {
			operation.findFinal();
		} finally {
			operation.end();
		}
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicFindObjectsInit(ISession, Attribute[])
	 */
	@Override
	protected int basicFindObjectsInit(ISession session,
			de.obvara.cryptoki.type.Attribute[] pTemplate)
			throws CryptokiException {
		ensureOperation(session, null);
		IOperationFind operation = createOperationFind(session);
		operation.findInit(pTemplate);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicGetAttributeValue(ISession, IObject, Attribute[])
	 */
	@Override
	protected int basicGetAttributeValue(ISession session, IObject hObject,
			de.obvara.cryptoki.type.Attribute[] pTemplate)
			throws CryptokiException {
		return hObject.getAttributeValue(pTemplate);
	}

	/*
	 * @see ICryptoki#basicGetMechanismList(ISlot, int[], IValueHolder)
	 */
	@Override
	protected int basicGetMechanismList(ISlot slot,
			int[] pMechanismList, IValueHolder<Number> size_ref)
			throws CryptokiException {
		// The capacity comes from the value the caller passes in, not from pMechanismList.length;
		// the copy assumes that the array holds at least that many elements.
		int count = size_ref.get().intValue();
		int[] mechanismTypes = createMechanismTypes(slot);
		// The required count is written back even when CKR_BUFFER_TOO_SMALL is returned, so the
		// caller can size its second call.
		size_ref.set(mechanismTypes.length);
		if (pMechanismList != null) {
			if (count < mechanismTypes.length) {
				return ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				for (int i = 0; i < mechanismTypes.length; i++) {
					pMechanismList[i] = mechanismTypes[i];
				}
			}
		}
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicGetSlotList(boolean, ISlot[], IValueHolder)
	 */
	@Override
	protected int basicGetSlotList(boolean tokenPresent, ISlot[] pSlotList,
			IValueHolder<Number> slotMax_ref) throws CryptokiException {
		// The capacity is the caller's slotMax value; tokenPresent does not filter the slots here.
		int count = slotMax_ref.get().intValue();
		// The slot list is rebuilt only on a length query with a null list. The fill call then
		// reuses that cached array, so both calls see the same count.
		ISlot[] slots = createSlotsCached(pSlotList == null);
		slotMax_ref.set(slots.length);
		if (pSlotList != null) {
			if (count < slots.length) {
				return ICryptoki.CKR_BUFFER_TOO_SMALL;
			}
			for (int i = 0; i < slots.length; i++) {
				pSlotList[i] = slots[i];
			}
		}
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicLogin(ISession, int, char[])
	 */
	@Override
	protected int basicLogin(ISession session, int userType, char[] pPin)
			throws CryptokiException {
		// Login and logout do not go through ensureOperation, so an active operation on the
		// session is not ended.
		IOperationLogin operation = createOperationLogin(session);
		operation.login(userType, pPin);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicLogout(ISession)
	 */
	@Override
	protected int basicLogout(ISession session) throws CryptokiException {
		IOperationLogout operation = createOperationLogout(session);
		operation.logout();
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicOpenSession(ISlot, int, Object, ICallback,
	 * IValueHolder)
	 */
	@Override
	protected int basicOpenSession(ISlot slot, int flags,
			Object application, ICallback callback,
			IValueHolder<ISession> ppSession) {
		// The new session registers itself with the slot inside createSession, through setSlot,
		// and then with this cryptoki through addSession.
		CommonSession session = createSession(slot, flags, application, callback);
		addSession(session);
		ppSession.set(session);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicSign(ISession, byte[], byte[], IValueHolder)
	 */
	@Override
	protected int basicSign(ISession session, byte[] pData,
			byte[] pSignature, IValueHolder<Number> size_ref)
			throws CryptokiException {
		IOperationSign operation = ensureOperation(session,
				IOperationSign.class);

		if (pSignature == null) {
			size_ref.set(operation.signComputeLength(pData));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			byte[] newData = operation.sign(pData);
			size_ref.set(newData.length);
			if (pSignature.length < newData.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(newData, 0, pSignature, 0, newData.length);
				rv = CKR_OK;
			}
		} finally {
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicSignFinal(ISession, byte[], IValueHolder)
	 */
	@Override
	protected int basicSignFinal(ISession session, byte[] pSignature,
			IValueHolder<Number> size_ref) throws CryptokiException {
		IOperationSign operation = ensureOperation(session,
				IOperationSign.class);

		if (pSignature == null) {
			size_ref.set(operation.signComputeLength(null));
			return ICryptoki.CKR_OK;
		}

		int rv = CKR_OK;
		try {
			byte[] digest = operation.signFinal();
			size_ref.set(digest.length);
			if (pSignature.length < digest.length) {
				// buffer too small
				rv = ICryptoki.CKR_BUFFER_TOO_SMALL;
			} else {
				System.arraycopy(digest, 0, pSignature, 0, digest.length);
				rv = CKR_OK;
			}
		} finally {
			if (rv != CKR_BUFFER_TOO_SMALL) {
				operation.end();
			}
		}
		return rv;
	}

	/*
	 * @see ICryptoki#basicSignInit(ISession, Mechanism, IObject)
	 */
	@Override
	protected int basicSignInit(ISession session, Mechanism pMechanism,
			IObject hKey) throws CryptokiException {
		ensureOperation(session, null);
		IOperationSign operation = createOperationSign(session);
		operation.signInit(pMechanism, hKey);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicSignUpdate(ISession, byte[])
	 */
	@Override
	protected int basicSignUpdate(ISession session, byte[] pPart)
			throws CryptokiException {
		IOperationSign operation = ensureOperation(session,
				IOperationSign.class);
		operation.signUpdate(pPart);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicVerify(ISession, byte[], byte[])
	 */
	@Override
	protected int basicVerify(ISession session, byte[] pData, byte[] pSignature)
			throws CryptokiException {
		IOperationVerify operation = ensureOperation(session,
				IOperationVerify.class);
		// Verification ends the operation whatever the outcome; the returned code, not an
		// exception, carries the result.
		try {
			return operation.verify(pData, pSignature);
		} finally {
			operation.end();
		}
	}

	/*
	 * @see ICryptoki#basicVerifyFinal(ISession, byte[])
	 */
	@Override
	protected int basicVerifyFinal(ISession session, byte[] pSignature)
			throws CryptokiException {
		IOperationVerify operation = ensureOperation(session,
				IOperationVerify.class);
		try {
			return operation.verifyFinal(pSignature);
		} finally {
			operation.end();
		}
	}

	/*
	 * @see ICryptoki#basicVerifyInit(ISession, Mechanism, IObject)
	 */
	@Override
	protected int basicVerifyInit(ISession session, Mechanism pMechanism,
			IObject hKey) throws CryptokiException {
		ensureOperation(session, null);
		IOperationVerify operation = createOperationVerify(session);
		operation.verifyInit(pMechanism, hKey);
		return ICryptoki.CKR_OK;
	}

	/*
	 * @see ICryptoki#basicVerifyUpdate(ISession, byte[])
	 */
	@Override
	protected int basicVerifyUpdate(ISession session, byte[] pPart)
			throws CryptokiException {
		IOperationVerify operation = ensureOperation(session,
				IOperationVerify.class);
		operation.verifyUpdate(pPart);
		return ICryptoki.CKR_OK;
	}

	/**
	 * Create a list of integer constants defining the supported mechanism
	 * types.
	 * 
	 * @param slot
	 *            The slot whose mechanisms are requested.
	 * 
	 * @return A list of supported mechanism type constants.
	 * 
	 * @throws CryptokiException
	 */
	protected abstract int[] createMechanismTypes(ISlot slot)
			throws CryptokiException;

	/**
	 * This is the factory method used to create the decrypt specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation just throws a {@link CryptokiException} with error
	 * code CKR_FUNCTION_NOT_SUPPORTED(0x{@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}).
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationDecrypt that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationDecrypt createOperationDecrypt(ISession session)
			throws CryptokiException {
		throw new CryptokiException(CKR_FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * This is the factory method used to create the digest specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation just throws a {@link CryptokiException} with error
	 * code CKR_FUNCTION_NOT_SUPPORTED(0x{@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}).
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationDigest that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationDigest createOperationDigest(ISession session)
			throws CryptokiException {
		throw new CryptokiException(CKR_FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * This is the factory method used to create the encrypt specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation just throws a {@link CryptokiException} with error
	 * code CKR_FUNCTION_NOT_SUPPORTED(0x{@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}).
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationEncrypt that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationEncrypt createOperationEncrypt(ISession session)
			throws CryptokiException {
		throw new CryptokiException(CKR_FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * This is the factory method used to create the find specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation just throws a {@link CryptokiException} with error
	 * code CKR_FUNCTION_NOT_SUPPORTED(0x{@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}).
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationFind that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationFind createOperationFind(ISession session)
			throws CryptokiException {
		throw new CryptokiException(CKR_FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * This is the factory method used to create the login specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation provides the {@link OperationLogin} which is often
	 * sufficient. If no login is needed, throwing a {@link CryptokiException}
	 * with error code CKR_FUNCTION_NOT_SUPPORTED(0x
	 * {@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}) may be suitable.
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationLogin that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationLogin createOperationLogin(ISession session)
			throws CryptokiException {
		return new OperationLogin((CommonSession) session);
	}

	/**
	 * This is the factory method used to create the logout specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation provides the {@link OperationLogout} which is often
	 * sufficient. If no logout is needed, throwing a {@link CryptokiException}
	 * with error code CKR_FUNCTION_NOT_SUPPORTED(0x
	 * {@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}) may be suitable.
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationLogout that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationLogout createOperationLogout(ISession session)
			throws CryptokiException {
		return new OperationLogout((CommonSession) session);
	}

	/**
	 * This is the factory method used to create the sign specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation just throws a {@link CryptokiException} with error
	 * code CKR_FUNCTION_NOT_SUPPORTED(0x{@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}).
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationSign that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationSign createOperationSign(ISession session)
			throws CryptokiException {
		throw new CryptokiException(CKR_FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * This is the factory method used to create the verify specific
	 * {@link IOperation} object to be used by this token/slot.
	 * <p>
	 * This implementation just throws a {@link CryptokiException} with error
	 * code CKR_FUNCTION_NOT_SUPPORTED(0x{@value ICryptoki#CKR_FUNCTION_NOT_SUPPORTED}).
	 * 
	 * @param session
	 *            The current open session.
	 * 
	 * @return An IOperationVerify that provides the basic functionality.
	 * 
	 * @throws CryptokiException
	 */
	protected IOperationVerify createOperationVerify(ISession session)
			throws CryptokiException {
		throw new CryptokiException(CKR_FUNCTION_NOT_SUPPORTED);
	}

	/**
	 * This is the factory method to create a suitable instance of
	 * {@link ISession}.
	 * 
	 * @param slot
	 *            The slot the session should access.
	 * @param flags
	 *            The session open flags.
	 * @param pApplication
	 *            Opaque application value passed in openSession().
	 * @param callback
	 *            An optional callback.
	 * 
	 * @return The new ISession implementation instance.
	 */
	protected CommonSession createSession(ISlot slot, int flags,
			Object pApplication, ICallback callback) {
		CommonSession session = new CommonSession(this);
		session.setSlot((CommonSlot) slot);
		session.setFlags(flags);
		session.setApplication(pApplication);
		session.setNotify(callback);
		return session;
	}

	/**
	 * This is the factory method used to instantiate a {@link ISlot} instances.
	 * 
	 * @return The new slot instance.
	 */
	protected CommonSlot createSlot() {
		return new CommonSlot(this);
	}

	/**
	 * Create a list of {@link ISlot}s for cryptographic operations.
	 * 
	 * @return A list of slots this provider may access.
	 */
	protected abstract ISlot[] createSlots();

	/**
	 * The cache is shared with detectChangedSlot, so changes are noticed only on slots from the
	 * most recent rebuild.
	 */
	protected ISlot[] createSlotsCached(boolean refresh) {
		if ((cachedSlots == null) || refresh) {
			cachedSlots = createSlots();
		}
		return cachedSlots;
	}

	/**
	 * The change flag is cleared as the slot is returned, so each change is reported once. Only
	 * the first changed slot is reported per call; any others wait for the next call.
	 */
	protected ISlot detectChangedSlot() {
		if (cachedSlots == null) {
			return null;
		}
		for (ISlot slot : cachedSlots) {
			if (slot.isChanged()) {
				slot.setChanged(false);
				return slot;
			}
		}
		return null;
	}

	/**
	 * A helper method to ensure that the current session has a suitable
	 * {@link IOperation} instance associated.
	 * <p>
	 * If there is an operation with the given type, return it. End the current
	 * operation if <code>null</code> is given as type. If the present
	 * operation does not match the requested type, throw a
	 * {@link CryptokiException}.
	 * <p>
	 * This method is only a helper for subclasses not intended for use in
	 * applications or external code.
	 * 
	 * @param session
	 *            The session to check the operation at.
	 * @param type
	 *            A specific {@link IOperation} type because you will
	 *            immediately want to use the returned operation.
	 * 
	 * @return The suitable operation, <code>null</code> if <code>null</code>
	 *         was given as type.
	 * 
	 * @throws CryptokiException
	 *             If no operation of the requested type is present
	 */
	@SuppressWarnings("unchecked")
	protected <T extends IOperation> T ensureOperation(ISession session,
			Class<T> type) throws CryptokiException {
		IOperation operation = session.getOperation();
		// A null type means "clear the slot": every *Init method calls this first, so a new init
		// silently replaces any unfinished operation.
		if (type == null) {
			if (operation == null) {
				return null;
			}
			try {
				// Errors from ending the old operation are swallowed so that they cannot block the
				// new init.
				operation.end();
			} catch (Exception e) {
				// just close, don't throw
			}
			return null;
		}
		// Both a missing operation and an operation of a different kind, such as a sign call
		// during a decrypt, give CKR_OPERATION_NOT_INITIALIZED.
		if (operation == null || !(type.isInstance(operation))) {
			throw new CryptokiException(ICryptoki.CKR_OPERATION_NOT_INITIALIZED);
		}
		return (T) operation;
	}

	/**
	 * Remove a {@link ISession} from the list of tracked sessions.
	 * 
	 * @param session
	 *            The session to remove.
	 */
	protected void removeSession(ISession session) {
		sessions.remove(session);
	}

	/**
	 * This method is intended to be called from concrete subclasses whenever a
	 * {@link ISlot} has changed.
	 * 
	 * @param slot
	 *            The slot that has changed.
	 */
	protected void setSlotChanged(ISlot slot) {
		// wake up thread in waitChangedSlot()
		synchronized (slotChangedLock) {
			// This only wakes the waiters. The slot must already be marked changed for
			// detectChangedSlot to return it, or the waiter goes back to waiting.
			slotChangedLock.notifyAll();
		}
	}

	/**
	 * This implementation just waits for a slot change event signaled by
	 * {@link #setSlotChanged(ISlot)}.
	 * 
	 * @return A slot whose state has changed since the last call to this
	 *         function, or <code>null</code> if the wait was interrupted.
	 * 
	 * @throws CryptokiException
	 *             If the cryptoki was finalized or reinitialized meanwhile.
	 */
	protected ISlot waitChangedSlot() throws CryptokiException {
		synchronized (slotChangedLock) {
			Object myCryptokiId = getInitializedId();
			while (true) {
				// Identity comparison on the initialization id detects a finalize or a
				// re-initialize that happened while this thread waited, because either one
				// replaces or clears the id.
				if (myCryptokiId != getInitializedId() || myCryptokiId == null) {
					Log.log(Level.DEBUG, "waitChangedSlot interrupted");
					throw new CryptokiException(ICryptoki.CKR_CRYPTOKI_NOT_INITIALIZED);
				}
				Log.log(Level.DEBUG, "slotChangedLock wait");
				try {
					// wait releases slotChangedLock, so setSlotChanged and basicFinalize can take
					// it and wake this thread; a wakeup without a changed slot loops back and
					// waits again.
					slotChangedLock.wait();
				} catch (InterruptedException e) {
					// Interruption is reported as a null result rather than an exception, and the
					// interrupt flag is not restored.
					return null;
				}
				ISlot slot = detectChangedSlot();
				if (slot != null) {
					Log.log(Level.DEBUG, "waitChangedSlot return slot " + slot);
					return slot;
				}
			}
		}
	}

}
