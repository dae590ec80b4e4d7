/*
 * Declares the Java form of the PKCS#11 function list. Per the standard, a caller initializes the
 * library, lists slots, opens a session on one and logs in. It then runs each operation as an init
 * call, then zero or more update calls, then a final or single-part call, and at the end closes
 * sessions and finalizes. Slots, sessions and objects are passed as ISlot, ISession and IObject
 * rather than raw handles. Values that C returns through pointers come back through IValueHolder
 * arguments. Except for the two library version getters, every method returns a CKR_* code instead
 * of throwing.
 */
package de.obvara.cryptoki.api;

import de.obvara.cryptoki.type.Attribute;
import de.obvara.cryptoki.type.Info;
import de.obvara.cryptoki.type.InitializeArgs;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.cryptoki.type.MechanismInfo;
import de.obvara.cryptoki.type.SessionInfo;
import de.obvara.cryptoki.type.SlotInfo;
import de.obvara.cryptoki.type.TokenInfo;
import de.obvara.cryptoki.type.Version;
import de.obvara.nativec.api.IValueHolder;

/**
 * The Cryptoki (PKCS#11 v2) functions in Java: each method is the C_ function of the same name
 * and returns its CKR_* value. Output buffers are given as arrays together with a holder of the
 * length: a null array asks for the length only, a too small one gives CKR_BUFFER_TOO_SMALL and
 * the needed length.
 */
public interface ICryptoki {

	/**
	 * The Cryptoki version implemented (2.20).
	 */
	public static final Version VERSION = Version.createVersion(2, 20);

	/**
	 * Success; every other value is a failure, except that CKR_BUFFER_TOO_SMALL asks for a retry
	 * with a larger array.
	 */
	public static final int CKR_OK = 0x0;

	/**
	 * Returned by an ICallback notify to ask the library to cancel the function it is running.
	 */
	public static final int CKR_CANCEL = 0x1;

	public static final int CKR_HOST_MEMORY = 0x2;

	public static final int CKR_SLOT_ID_INVALID = 0x3;

	public static final int CKR_GENERAL_ERROR = 0x5;

	public static final int CKR_FUNCTION_FAILED = 0x6;

	public static final int CKR_ARGUMENTS_BAD = 0x7;

	public static final int CKR_DEVICE_ERROR = 0x30;

	/**
	 * Per PKCS#11 v2.20, getFunctionStatus and cancelFunction answer with this code, since no
	 * function runs in parallel.
	 */
	public static final int CKR_FUNCTION_NOT_PARALLEL = 0x51;

	public static final int CKR_FUNCTION_NOT_SUPPORTED = 0x54;

	public static final int CKR_OBJECT_HANDLE_INVALID = 0x82;

	/**
	 * Calling an init while an operation of the same kind is still running in the session gives
	 * this code.
	 */
	public static final int CKR_OPERATION_ACTIVE = 0x90;

	public static final int CKR_OPERATION_NOT_INITIALIZED = 0x91;

	public static final int CKR_SESSION_HANDLE_INVALID = 0xB3;

	/**
	 * Goes with an array shorter than the result; the length holder then carries the needed size.
	 */
	public static final int CKR_BUFFER_TOO_SMALL = 0x150;

	/**
	 * Any call before initialize gives this code; a second initialize without a finalize in
	 * between gives the next one.
	 */
	public static final int CKR_CRYPTOKI_NOT_INITIALIZED = 0x190;

	public static final int CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191;

	public int cancelFunction(ISession session);

	public int closeAllSessions(ISlot slot);

	public int closeSession(ISession session);

	public int copyObject(ISession session, IObject object, Attribute[] template,
			IValueHolder<IObject> holderObject);

	public int createObject(ISession session, Attribute[] template, IValueHolder<IObject> holderObject);

	/**
	 * Single-part decryption, called once after decryptInit, which ends the operation. A null
	 * array or an answer of CKR_BUFFER_TOO_SMALL leaves the operation active for a retry. For
	 * example, a first call with a null array may set the holder to 256, and a second call with a
	 * 256 byte array then receives the data.
	 */
	public int decrypt(ISession session, byte[] encryptedData, byte[] bufData,
			IValueHolder<Number> holderLengthData);

	/**
	 * Dual-function update: decryption and digesting must both be active in the session.
	 */
	public int decryptDigestUpdate(ISession session, byte[] encryptedDataPart, byte[] bufPart,
			IValueHolder<Number> holderLengthPart);

	public int decryptFinal(ISession session, byte[] bufLastPart, IValueHolder<Number> holderLengthLastPart);

	public int decryptInit(ISession session, Mechanism mechanism, IObject key);

	public int decryptUpdate(ISession session, byte[] encryptedPart, byte[] bufPart,
			IValueHolder<Number> holderLengthPart);

	public int decryptVerifyUpdate(ISession session, byte[] encryptedPart, byte[] bufPart,
			IValueHolder<Number> holderLengthPart);

	public int deriveKey(ISession session, Mechanism mechanism, IObject baseKey, Attribute[] template,
			IValueHolder<IObject> holderKey);

	public int destroyObject(ISession session, IObject object);

	public int digest(ISession session, byte[] bufData, byte[] bufDigest,
			IValueHolder<Number> holderLengthDigest);

	public int digestEncryptUpdate(ISession session, byte[] bufPart, byte[] bufEncryptedPart,
			IValueHolder<Number> holderLengthEncryptedPart);

	public int digestFinal(ISession session, byte[] bufDigest, IValueHolder<Number> holderLengthDigest);

	public int digestInit(ISession session, Mechanism mechanism);

	public int digestKey(ISession session, IObject key);

	public int digestUpdate(ISession session, byte[] bufPart);

	public int encrypt(ISession session, byte[] bufData, byte[] bufEncryptedData,
			IValueHolder<Number> holderLengthEncryptedData);

	public int encryptFinal(ISession session, byte[] bufLastEncryptedPart,
			IValueHolder<Number> holderLengthLastEncryptedPart);

	public int encryptInit(ISession session, Mechanism mechanism, IObject key);

	public int encryptUpdate(ISession session, byte[] bufPart, byte[] bufEncryptedPart,
			IValueHolder<Number> holderLengthEncryptedPart);

	/**
	 * Overloads Object.finalize with a parameter rather than overriding it; PKCS#11 requires
	 * reserved to be null.
	 */
	public int finalize(Object reserved);

	/**
	 * Call only between findObjectsInit and findObjectsFinal. The holder receives how many handles
	 * were placed at the start of the array, and a count of zero means the search is exhausted.
	 */
	public int findObjects(ISession session, IObject[] bufFoundObjects,
			IValueHolder<Number> holderFoundObjects);

	public int findObjectsFinal(ISession session);

	public int findObjectsInit(ISession session, Attribute[] template);

	public int generateKey(ISession session, Mechanism mechanism, Attribute[] template,
			IValueHolder<IObject> holderKey);

	public int generateKeyPair(ISession session, Mechanism mechanism, Attribute[] publicKeyTemplate,
			Attribute[] privateKeyTemplate, IValueHolder<IObject> holderPublicKey,
			IValueHolder<IObject> holderPrivateKey);

	/**
	 * Has no length holder: the array's length is the number of random bytes asked for.
	 */
	public int generateRandom(ISession session, byte[] bufRandomData);

	/**
	 * Results are written into the template's Attribute objects; there is no separate output
	 * array.
	 */
	public int getAttributeValue(ISession session, IObject object, Attribute[] template);

	public int getFunctionStatus(ISession session);

	public int getInfo(Info info);

	public int getLibraryVersionMajor();

	public int getLibraryVersionMinor();

	public int getMechanismInfo(ISlot slot, int type, MechanismInfo info);

	public int getMechanismList(ISlot slot, int[] bufMechanismList, IValueHolder<Number> holderCount);

	public int getObjectSize(ISession session, IObject object, IValueHolder<Number> holderSize);

	public int getOperationState(ISession session, byte[] bufOperationState, IValueHolder<Number> holderSize);

	public int getSessionInfo(ISession session, SessionInfo info);

	public int getSlotInfo(ISlot slot, SlotInfo info);

	/**
	 * With tokenPresent true, only slots holding a token are listed; the array and count follow
	 * the buffer rule.
	 */
	public int getSlotList(boolean tokenPresent, ISlot[] bufSlot, IValueHolder<Number> holderCount);

	public int getTokenInfo(ISlot slot, TokenInfo info);

	public int initialize(InitializeArgs args);

	public int initPin(ISession session, char[] pin);

	public int initToken(ISlot slot, char[] pin, String label);

	public int login(ISession session, int userType, char[] pin);

	public int logout(ISession session);

	/**
	 * The application object is handed back to notify as its third argument; the new session
	 * arrives in the holder.
	 */
	public int openSession(ISlot slot, int flags, Object application, ICallback notify,
			IValueHolder<ISession> holderSession);

	public int seedRandom(ISession session, byte[] bufSeed);

	public int setAttributeValue(ISession session, IObject object, Attribute[] template);

	public int setOperationState(ISession session, byte[] bufOperationState, IObject encryptionKey,
			IObject authenticationKey);

	public int setPin(ISession session, char[] oldPin, char[] newPin);

	public int sign(ISession session, byte[] bufData, byte[] bufSignature,
			IValueHolder<Number> holderLengthSignature);

	public int signEncryptUpdate(ISession session, byte[] bufPart, byte[] bufEncryptedPart,
			IValueHolder<Number> holderLengthEncryptedPart);

	public int signFinal(ISession session, byte[] bufSignature, IValueHolder<Number> holderLengthSignature);

	public int signInit(ISession session, Mechanism pMechanism, IObject key);

	public int signRecover(ISession session, byte[] bufData, byte[] bufSignature,
			IValueHolder<Number> holderLengthSignature);

	public int signRecoverInit(ISession session, Mechanism pMechanism, IObject key);

	public int signUpdate(ISession session, byte[] bufPart);

	public int unwrapKey(ISession session, Mechanism mechanism, IObject unwrappingKey, byte[] bufWrappedKey,
			Attribute[] template, IValueHolder<IObject> holderKey);

	/**
	 * A bad signature shows up as a CKR code other than CKR_OK, not as a boolean, and the call
	 * ends the operation.
	 */
	public int verify(ISession session, byte[] bufData, byte[] bufSignature);

	public int verifyFinal(ISession session, byte[] bufSignature);

	public int verifyInit(ISession session, Mechanism pMechanism, IObject key);

	public int verifyRecover(ISession session, byte[] bufSignature, byte[] bufData,
			IValueHolder<Number> holderLengthData);

	public int verifyRecoverInit(ISession session, Mechanism pMechanism, IObject key);

	public int verifyUpdate(ISession session, byte[] bufPart);

	/**
	 * Per the standard, the flags may ask not to block, the slot with an event comes back in the
	 * holder, and pReserved must be null.
	 */
	public int waitForSlotEvent(int flags, IValueHolder<ISlot> holderSlot, Object pReserved);

	public int wrapKey(ISession session, Mechanism mechanism, IObject wrappingKey, IObject key,
			byte[] bufWrappedKey, IValueHolder<Number> holderLengthWrappedKey);

}
