package de.obvara.cryptoki.common;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.ICallback;
import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;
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
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

abstract public class CryptokiAdapter implements ICryptoki, IElementConfigurable {

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Guards only initializedId, and is held just for a read or write. Readers in isInitialized()
	 * therefore never wait for a long initialize or finalize holding lockInit.
	 */
	protected Object lockCommon = new Object();

	/**
	 * Held for the whole of initialize and finalize to serialize them against each other.
	 */
	private final Object lockInit = new Object();
	/**
	 * A fresh Object is created on each successful initialize, and it is set back to null by
	 * finalize. Its non-null state is the only initialization flag the public methods check.
	 */
	private Object initializedId = null;
	private int libraryVersionMajor = 4;
	private int libraryVersionMinor = 2;
	private IElement configuration;

	/**
	 * Each basic* method is the hook a subclass overrides. The public wrapper has already checked
	 * initialization and the session or slot argument, and it converts any exception into a return
	 * code. The default returns 84 for every operation except cancel and status, which return 81.
	 */
	protected int basicCancelFunction(ISession session) throws CryptokiException {
		return 81;
	}

	protected int basicCloseAllSessions(ISlot slot) throws CryptokiException {
		return 84;
	}

	protected int basicCloseSession(ISession session) throws CryptokiException {
		return 84;
	}

	protected int basicCopyObject(ISession session, IObject object,
			Attribute[] attributes, IValueHolder<IObject> holderObject)
			throws CryptokiException {
		return 84;
	}

	protected int basicCreateObject(ISession session, Attribute[] attributes,
			IValueHolder<IObject> holderObject) throws CryptokiException {
		return 84;
	}

	protected int basicDecrypt(ISession session, byte[] bufEncryptedData,
			byte[] bufData, IValueHolder<Number> holderLengthData)
			throws CryptokiException {
		return 84;
	}

	protected int basicDecryptDigestUpdate(ISession session,
			byte[] bufEncryptedData, byte[] bufData,
			IValueHolder<Number> holderLengthData) throws CryptokiException {
		return 84;
	}

	protected int basicDecryptFinal(ISession session, byte[] bufLastPart,
			IValueHolder<Number> holderLengthLastPart) throws CryptokiException {
		return 84;
	}

	protected int basicDecryptInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		return 84;
	}

	protected int basicDecryptUpdate(ISession session, byte[] bufEncryptedData,
			byte[] bufData, IValueHolder<Number> holderLengthData)
			throws CryptokiException {
		return 84;
	}

	protected int basicDecryptVerifyUpdate(ISession session,
			byte[] bufEncryptedPart, byte[] bufPart,
			IValueHolder<Number> holderLengthPart) throws CryptokiException {
		return 84;
	}

	protected int basicDeriveKey(ISession session, Mechanism mechanism,
			IObject baseKey, Attribute[] attributes,
			IValueHolder<IObject> holderKey) throws CryptokiException {
		return 84;
	}

	protected int basicDestroyObject(ISession session, IObject object)
			throws CryptokiException {
		return 84;
	}

	protected int basicDigest(ISession session, byte[] bufData,
			byte[] bufDigest, IValueHolder<Number> holderSize)
			throws CryptokiException {
		return 84;
	}

	protected int basicDigestEncryptUpdate(ISession session, byte[] bufPart,
			byte[] bufEncryptedPart, IValueHolder<Number> holderLengthPart)
			throws CryptokiException {
		return 84;
	}

	protected int basicDigestFinal(ISession session, byte[] bufDigest,
			IValueHolder<Number> holderSize) throws CryptokiException {
		return 84;
	}

	protected int basicDigestInit(ISession session, Mechanism mechanism)
			throws CryptokiException {
		return 84;
	}

	protected int basicDigestKey(ISession session, IObject key)
			throws CryptokiException {
		return 84;
	}

	protected int basicDigestUpdate(ISession session, byte[] bufPart)
			throws CryptokiException {
		return 84;
	}

	protected int basicEncrypt(ISession session, byte[] bufData,
			byte[] bufEncryptedData, IValueHolder<Number> holderLengthEncryptedData)
			throws CryptokiException {
		return 84;
	}

	protected int basicEncryptFinal(ISession session, byte[] bufLastEncryptedPart,
			IValueHolder<Number> holderLengthLastEncryptedPart)
			throws CryptokiException {
		return 84;
	}

	protected int basicEncryptInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		return 84;
	}

	protected int basicEncryptUpdate(ISession session, byte[] bufPart,
			byte[] bufEncryptedPart, IValueHolder<Number> holderLengthEncryptedPart)
			throws CryptokiException {
		return 84;
	}

	/**
	 * The lifecycle hooks default to success, so a subclass that needs no setup or teardown still
	 * initializes and finalizes cleanly.
	 */
	protected int basicFinalize(Object reserved) throws CryptokiException {
		return 0;
	}

	protected int basicFindObjects(ISession session,
			IObject[] bufFoundObjects, IValueHolder<Number> holderFoundObjects)
			throws CryptokiException {
		return 84;
	}

	protected int basicFindObjectsFinal(ISession session)
			throws CryptokiException {
		return 84;
	}

	protected int basicFindObjectsInit(ISession session, Attribute[] template)
			throws CryptokiException {
		return 84;
	}

	protected int basicGenerateKey(ISession session, Mechanism mechanism,
			Attribute[] template, IValueHolder<IObject> holderKey)
			throws CryptokiException {
		return 84;
	}

	protected int basicGenerateKeyPair(ISession session, Mechanism mechanism,
			Attribute[] publicKeyTemplate, Attribute[] privateKeyTemplate,
			IValueHolder<IObject> holderPublicKey,
			IValueHolder<IObject> holderPrivateKey) throws CryptokiException {
		return 84;
	}

	protected int basicGenerateRandom(ISession session, byte[] bufRandomData)
			throws CryptokiException {
		return 84;
	}

	protected int basicGetAttributeValue(ISession session, IObject object,
			Attribute[] attributes) throws CryptokiException {
		return 84;
	}

	protected int basicGetFunctionStatus(ISession session)
			throws CryptokiException {
		return 81;
	}

	/**
	 * Fills info from adapter state rather than delegating. The library version comes from the
	 * configurable major and minor values, 4 and 2 unless configure changes them.
	 */
	protected int basicGetInfo(Info info) throws CryptokiException {
		info.setCryptokiVersion(VERSION);
		info.setFlags(0);
		info.setLibraryVersion(Version.createVersion(getLibraryVersionMajor(),
				getLibraryVersionMinor()));
		info.setLibraryDescription(getLibraryDescription());
		info.setManufacturerId(getLibraryManufacturer());
		return 0;
	}

	protected int basicGetMechanismInfo(ISlot slot, int type,
			MechanismInfo info) throws CryptokiException {
		return 84;
	}

	protected int basicGetMechanismList(ISlot slot, int[] bufMechanismList,
			IValueHolder<Number> holderCount) throws CryptokiException {
		return 84;
	}

	protected int basicGetObjectSize(ISession session, IObject object,
			IValueHolder<Number> holderSize) throws CryptokiException {
		return 84;
	}

	protected int basicGetOperationState(ISession session,
			byte[] bufOperationState, IValueHolder<Number> holderSize)
			throws CryptokiException {
		return 84;
	}

	protected int basicGetSessionInfo(ISession session, SessionInfo info)
			throws CryptokiException {
		return 84;
	}

	protected int basicGetSlotInfo(ISlot slot, SlotInfo info)
			throws CryptokiException {
		return 84;
	}

	protected int basicGetSlotList(boolean tokenPresent, ISlot[] bufSlot,
			IValueHolder<Number> holderCount) throws CryptokiException {
		return 84;
	}

	protected int basicGetTokenInfo(ISlot slot, TokenInfo info)
			throws CryptokiException {
		return 84;
	}

	protected int basicInitialize(InitializeArgs args)
			throws CryptokiException {
		return 0;
	}

	protected int basicInitPin(ISession session, char[] pin)
			throws CryptokiException {
		return 84;
	}

	protected int basicInitToken(ISlot slot, char[] pin, String label)
			throws CryptokiException {
		return 84;
	}

	protected int basicLogin(ISession session, int userType, char[] pin)
			throws CryptokiException {
		return 84;
	}

	protected int basicLogout(ISession session) throws CryptokiException {
		return 84;
	}

	protected int basicOpenSession(ISlot slot, int flags, Object application,
			ICallback notify, IValueHolder<ISession> holderSession)
			throws CryptokiException {
		return 84;
	}

	protected int basicSeedRandom(ISession session, byte[] bufSeed)
			throws CryptokiException {
		return 84;
	}

	protected int basicSetAttributeValue(ISession session, IObject object,
			Attribute[] template) throws CryptokiException {
		return 84;
	}

	protected int basicSetOperationState(ISession session,
			byte[] bufOperationState, IObject secretKey, IObject authKey)
			throws CryptokiException {
		return 84;
	}

	protected int basicSetPin(ISession session, char[] oldPin, char[] newPin)
			throws CryptokiException {
		return 84;
	}

	protected int basicSign(ISession session, byte[] bufData,
			byte[] bufSignature, IValueHolder<Number> holderLengthSignature)
			throws CryptokiException {
		return 84;
	}

	protected int basicSignEncryptUpdate(ISession session, byte[] bufPart,
			byte[] bufEncryptedPart, IValueHolder<Number> holderLengthEncryptedPart)
			throws CryptokiException {
		return 84;
	}

	protected int basicSignFinal(ISession session, byte[] bufSignature,
			IValueHolder<Number> holderLengthSignature) throws CryptokiException {
		return 84;
	}

	protected int basicSignInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		return 84;
	}

	protected int basicSignRecover(ISession session, byte[] bufData,
			byte[] bufSignature, IValueHolder<Number> holderLengthSignature)
			throws CryptokiException {
		return 84;
	}

	protected int basicSignRecoverInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		return 84;
	}

	protected int basicSignUpdate(ISession session, byte[] bufPart)
			throws CryptokiException {
		return 84;
	}

	protected int basicUnwrapKey(ISession session, Mechanism mechanism,
			IObject unwrappingKey, byte[] bufWrappedKey, Attribute[] pTemplate,
			IValueHolder<IObject> holderUnwrappedKey) throws CryptokiException {
		return 84;
	}

	protected int basicVerify(ISession session, byte[] bufData,
			byte[] bufSignature) throws CryptokiException {
		return 84;
	}

	protected int basicVerifyFinal(ISession session, byte[] bufSignature)
			throws CryptokiException {
		return 84;
	}

	protected int basicVerifyInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		return 84;
	}

	protected int basicVerifyRecover(ISession session, byte[] bufSignature,
			byte[] bufData, IValueHolder<Number> holderLengthData)
			throws CryptokiException {
		return 84;
	}

	protected int basicVerifyRecoverInit(ISession session,
			Mechanism mechanism, IObject key) throws CryptokiException {
		return 84;
	}

	protected int basicVerifyUpdate(ISession session, byte[] bufPart)
			throws CryptokiException {
		return 84;
	}

	protected int basicWaitForSlotEvent(int flags,
			IValueHolder<ISlot> holderSlot, Object pReserved)
			throws CryptokiException {
		return 84;
	}

	protected int basicWrapKey(ISession session, Mechanism mechanism,
			IObject wrappingKey, IObject key, byte[] bufWrappedKey,
			IValueHolder<Number> holderLengthWrappedKey) throws CryptokiException {
		return 84;
	}

	/**
	 * Every public method follows the same pattern. It returns 400 when the adapter is not
	 * initialized and 7 when a required session or slot is null. A CryptokiException yields its
	 * own getRc(), and any other exception yields 5. Methods never throw to the caller, and leave
	 * always logs the final code.
	 */
	@Override
	public int cancelFunction(ISession session) {
		int rc = 0;
		try {
			enter("cancelFunction", session);
			if (isInitialized()) {
				rc = basicCancelFunction(session);
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("cancelFunction", rc);
		}
		return rc;
	}

	@Override
	public int closeAllSessions(ISlot slot) {
		int rc = 0;
		try {
			enter("closeAllSessions", slot);
			if (isInitialized()) {
				if (slot != null) {
					rc = basicCloseAllSessions(slot);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("closeAllSessions", rc);
		}
		return rc;
	}

	@Override
	public int closeSession(ISession session) {
		int rc = 0;
		try {
			enter("closeSession", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicCloseSession(session);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("closeSession", rc);
		}
		return rc;
	}

	/**
	 * Keeps the element and reads "major" and "minor" from it. A missing key keeps the current
	 * value, so defaults of 4 and 2 survive a partial configuration.
	 */
	public void configure(IElement configuration)
			throws ConfigurationException {
		this.configuration = configuration;
		setLibraryVersionMajor(ElementTools.getInt(configuration, "major",
				getLibraryVersionMajor()));
		setLibraryVersionMinor(ElementTools.getInt(configuration, "minor",
				getLibraryVersionMinor()));
	}

	@Override
	public int copyObject(ISession session, IObject object,
			Attribute[] template, IValueHolder<IObject> holderObject) {
		int rc = 0;
		try {
			enter("copyObject", session, object, template);
			if (isInitialized()) {
				if (session != null) {
					rc = basicCopyObject(session, object, template, holderObject);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("copyObject", rc, holderObject);
		}
		return rc;
	}

	@Override
	public int createObject(ISession session, Attribute[] template,
			IValueHolder<IObject> holderObject) {
		int rc = 0;
		try {
			enter("createObject", session, template);
			if (isInitialized()) {
				if (session != null) {
					rc = basicCreateObject(session, template, holderObject);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("createObject", rc, holderObject);
		}
		return rc;
	}

	@Override
	public int decrypt(ISession session, byte[] encryptedData, byte[] bufData,
			IValueHolder<Number> holderLengthData) {
		int rc = 0;
		try {
			enter("decrypt", session, encryptedData);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDecrypt(session, encryptedData, bufData, holderLengthData);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("decrypt", rc, bufData, holderLengthData);
		}
		return rc;
	}

	@Override
	public int decryptDigestUpdate(ISession session,
			byte[] encryptedDataPart, byte[] bufPart,
			IValueHolder<Number> holderLengthPart) {
		int rc = 0;
		try {
			enter("decryptDigestUpdate", session, encryptedDataPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDecryptDigestUpdate(session, encryptedDataPart, bufPart,
							holderLengthPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("decryptDigestUpdate", rc, bufPart, holderLengthPart);
		}
		return rc;
	}

	@Override
	public int decryptFinal(ISession session, byte[] bufLastPart,
			IValueHolder<Number> holderLengthLastPart) {
		int rc = 0;
		try {
			enter("decryptFinal", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDecryptFinal(session, bufLastPart, holderLengthLastPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("decryptFinal", rc, bufLastPart, holderLengthLastPart);
		}
		return rc;
	}

	@Override
	public int decryptInit(ISession session, Mechanism mechanism,
			IObject key) {
		int rc = 0;
		try {
			enter("decryptInit", session, mechanism, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDecryptInit(session, mechanism, key);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("decryptInit", rc);
		}
		return rc;
	}

	@Override
	public int decryptUpdate(ISession session, byte[] encryptedPart,
			byte[] bufPart, IValueHolder<Number> holderLengthPart) {
		int rc = 0;
		try {
			enter("decryptUpdate", session, encryptedPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDecryptUpdate(session, encryptedPart, bufPart,
							holderLengthPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("decryptUpdate", rc, bufPart, holderLengthPart);
		}
		return rc;
	}

	@Override
	public int decryptVerifyUpdate(ISession session,
			byte[] encryptedPart, byte[] bufPart,
			IValueHolder<Number> holderLengthPart) {
		int rc = 0;
		try {
			enter("decryptVerifyUpdate", session, encryptedPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDecryptVerifyUpdate(session, encryptedPart, bufPart,
							holderLengthPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("decryptVerifyUpdate", rc, bufPart, holderLengthPart);
		}
		return rc;
	}

	@Override
	public int deriveKey(ISession session, Mechanism mechanism,
			IObject baseKey, Attribute[] template, IValueHolder<IObject> holderKey) {
		int rc = 0;
		try {
			enter("deriveKey", session, mechanism, baseKey, template);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDeriveKey(session, mechanism, baseKey, template, holderKey);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("deriveKey", rc, holderKey);
		}
		return rc;
	}

	@Override
	public int destroyObject(ISession session, IObject object) {
		int rc = 0;
		try {
			enter("destroyObject", session, object);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDestroyObject(session, object);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("destroyObject", rc);
		}
		return rc;
	}

	@Override
	public int digest(ISession session, byte[] bufData, byte[] bufDigest,
			IValueHolder<Number> holderLengthDigest) {
		int rc = 0;
		try {
			enter("digest", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDigest(session, bufData, bufDigest, holderLengthDigest);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("digest", rc, bufDigest, holderLengthDigest);
		}
		return rc;
	}

	@Override
	public int digestEncryptUpdate(ISession session, byte[] bufPart,
			byte[] bufEncryptedPart, IValueHolder<Number> holderLengthEncryptedPart) {
		int rc = 0;
		try {
			enter("digestEncryptUpdate", session, bufPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDigestEncryptUpdate(session, bufPart, bufEncryptedPart,
							holderLengthEncryptedPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("digestEncryptUpdate", rc, bufEncryptedPart, holderLengthEncryptedPart);
		}
		return rc;
	}

	@Override
	public int digestFinal(ISession session, byte[] bufDigest,
			IValueHolder<Number> holderLengthDigest) {
		int rc = 0;
		try {
			enter("digestFinal", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDigestFinal(session, bufDigest, holderLengthDigest);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("digestFinal", rc, bufDigest, holderLengthDigest);
		}
		return rc;
	}

	@Override
	public int digestInit(ISession session, Mechanism mechanism) {
		int rc = 0;
		try {
			enter("digestInit", session, mechanism);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDigestInit(session, mechanism);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("digestInit", rc);
		}
		return rc;
	}

	@Override
	public int digestKey(ISession session, IObject key) {
		int rc = 0;
		try {
			enter("digestKey", session, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDigestKey(session, key);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("digestKey", rc);
		}
		return rc;
	}

	@Override
	public int digestUpdate(ISession session, byte[] bufPart) {
		int rc = 0;
		try {
			enter("digestUpdate", session, bufPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicDigestUpdate(session, bufPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("digestUpdate", rc);
		}
		return rc;
	}

	/**
	 * Only the first dumped line gets the indent prefix. The following lines are logged without
	 * it, because indent is cleared after the first iteration.
	 */
	protected void dumpObject(String indent, String value, Object data) {
		for (String line : CryptokiTools.dumpObject(value, data)) {
			Log.log(Level.DEBUG, indent + line);
			indent = "";
		}
	}

	@Override
	public int encrypt(ISession session, byte[] bufData,
			byte[] bufEncryptedData,
			IValueHolder<Number> holderLengthEncryptedData) {
		int rc = 0;
		try {
			enter("encrypt", session, bufData);
			if (isInitialized()) {
				if (session != null) {
					rc = basicEncrypt( session, bufData, bufEncryptedData,
							holderLengthEncryptedData);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("encrypt", rc, bufEncryptedData, holderLengthEncryptedData);
		}
		return rc;
	}

	@Override
	public int encryptFinal(ISession session,
			byte[] bufLastEncryptedPart,
			IValueHolder<Number> holderLengthLastEncryptedPart) {
		int rc = 0;
		try {
			enter("encryptFinal", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicEncryptFinal(session, bufLastEncryptedPart,
							holderLengthLastEncryptedPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("encryptFinal", rc, bufLastEncryptedPart, holderLengthLastEncryptedPart);
		}
		return rc;
	}

	@Override
	public int encryptInit(ISession session, Mechanism mechanism, IObject key) {
		int rc = 0;
		try {
			enter("encryptInit", session, mechanism, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicEncryptInit( session, mechanism, key);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("encryptInit", rc);
		}
		return rc;
	}

	@Override
	public int encryptUpdate(ISession session, byte[] bufPart,
			byte[] bufEncryptedPart, IValueHolder<Number> holderLengthEncryptedPart) {
		int rc = 0;
		try {
			enter("encryptUpdate", session, bufPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicEncryptUpdate( session, bufPart, bufEncryptedPart,
							holderLengthEncryptedPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("encryptUpdate", rc, bufEncryptedPart, holderLengthEncryptedPart);
		}
		return rc;
	}

	/**
	 * Both log checks are at DEBUG, so parameters are dumped only when DEBUG is enabled. Callers
	 * pass only some inputs; PINs are never passed in here.
	 */
	protected void enter(String fname, Object... params) {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "enter " + fname);
		}
		if (Log.isLoggable(Level.DEBUG)) {
			dumpObject("in: ", "", params);
		}
	}

	/**
	 * Tears down the adapter's state under lockInit, so it cannot interleave with initialize. A
	 * non-null reserved argument is rejected before anything changes, and the adapter stays
	 * initialized. The early return still runs the finally block, so leave is logged on every
	 * path.
	 */
	@Override
	public int finalize(Object reserved) {
		int rc = 0;
		try {
			enter("finalize");
			synchronized (lockInit) {
				if (isInitialized()) {
					if( reserved != null) {
						rc = 7;
						return rc;
					}
					// The id is cleared before the display is disposed and basicFinalize runs.
					// From this point other threads see isInitialized() as false and get the
					// uninitialized code, even while teardown is still running. If basicFinalize
					// then throws, the adapter stays uninitialized.
					synchronized (lockCommon) {
						initializedId = null;
					}
					// Disposal runs through syncExec, so it executes on the display's own thread.
					// This call blocks until that thread has finished.
					DisplayProvider.get().getDisplay().syncExec(new Runnable() {
						public void run() {
							DisplayProvider.get().getDisplay().dispose();
						}
					});
					rc = basicFinalize(reserved);
				} else {
					rc = 400;
				}
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("finalize", rc);
		}
		return rc;
	}

	@Override
	public int findObjects(ISession session,
			IObject[] bufFoundObjects,
			IValueHolder<Number> holderFoundObjects) {
		int rc = 0;
		try {
			enter("findObjects", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicFindObjects( session, bufFoundObjects, holderFoundObjects);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("findObjects", rc, bufFoundObjects, holderFoundObjects);
		}
		return rc;
	}

	@Override
	public int findObjectsFinal(ISession session) {
		int rc = 0;
		try {
			enter("findObjectsFinal", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicFindObjectsFinal( session);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("findObjectsFinal", rc);
		}
		return rc;
	}

	@Override
	public int findObjectsInit(ISession session, Attribute[] template) {
		int rc = 0;
		try {
			enter("findObjectsInit", session, template);
			if (isInitialized()) {
				if (session != null) {
					rc = basicFindObjectsInit( session, template);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("findObjectsInit", rc);
		}
		return rc;
	}

	@Override
	public int generateKey(ISession session, Mechanism mechanism,
			Attribute[] template, IValueHolder<IObject> holderKey) {
		int rc = 0;
		try {
			enter("generateKey", session, mechanism, template);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGenerateKey( session, mechanism, template, holderKey);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("generateKey", rc, holderKey);
		}
		return rc;
	}

	@Override
	public int generateKeyPair(ISession session, Mechanism mechanism,
			Attribute[] publicKeyTemplate,
			Attribute[] privateKeyTemplate,
			IValueHolder<IObject> holderPublicKey,
			IValueHolder<IObject> holderPrivateKey) {
		int rc = 0;
		try {
			enter("generateKeyPair", session, mechanism, publicKeyTemplate, privateKeyTemplate, 
					holderPublicKey, holderPrivateKey);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGenerateKeyPair( session, mechanism, publicKeyTemplate,
							privateKeyTemplate, holderPublicKey, holderPrivateKey);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("generateKeyPair", rc, holderPublicKey, holderPrivateKey);
		}
		return rc;
	}

	@Override
	public int generateRandom(ISession session, byte[] bufRandomData) {
		int rc = 0;
		try {
			enter("generateRandom", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGenerateRandom( session, bufRandomData);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("generateRandom", rc, bufRandomData);
		}
		return rc;
	}

	@Override
	public int getAttributeValue(ISession session, IObject object,
			Attribute[] template) {
		int rc = 0;
		try {
			enter("getAttributeValue", session, object);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGetAttributeValue( session, object, template);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			// the template array is dumped as a single parameter
			leave("getAttributeValue", rc, new Object[] { template });
		}
		return rc;
	}

	public IElement getConfiguration() {
		return this.configuration;
	}

	@Override
	public int getFunctionStatus(ISession session) {
		int rc = 0;
		try {
			enter("getFunctionStatus", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGetFunctionStatus( session);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getFunctionStatus", rc);
		}
		return rc;
	}

	@Override
	public int getInfo(Info info) {
		int rc = 0;
		try {
			enter("getInfo");
			if (isInitialized()) {
				// There is no argument check here, so a null info reaches basicGetInfo. The
				// default implementation then throws, and the call returns 5.
				rc = basicGetInfo(info);
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getInfo", rc, info);
		}
		return rc;
	}

	/**
	 * Reads under lockCommon so a value written by initialize or finalize on another thread is
	 * seen.
	 */
	protected Object getInitializedId() {
		synchronized (lockCommon) {
			return initializedId;
		}
	}

	abstract protected String getLibraryDescription();

	/**
	 * @return The manufacturer of the cryptoki library.
	 */
	abstract protected String getLibraryManufacturer();

	public int getLibraryVersionMajor() {
		return libraryVersionMajor;
	}

	public int getLibraryVersionMinor() {
		return libraryVersionMinor;
	}

	@Override
	public int getMechanismInfo(ISlot slot, int type,
			MechanismInfo info) {
		int rc = 0;
		try {
			enter("getMechanismInfo", slot, type);
			if (isInitialized()) {
				if (slot != null) {
					rc = basicGetMechanismInfo( slot, type, info);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getMechanismInfo", rc, info);
		}
		return rc;
	}

	@Override
	public int getMechanismList(ISlot slot, int[] bufMechanismList,
			IValueHolder<Number> holderCount) {
		int rc = 0;
		try {
			enter("getMechanismList", slot);
			if (isInitialized()) {
				if (slot != null) {
					rc = basicGetMechanismList( slot, bufMechanismList, holderCount);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getMechanismList", rc, bufMechanismList, holderCount);
		}
		return rc;
	}

	@Override
	public int getObjectSize(ISession session, IObject object,
			IValueHolder<Number> holderSize) {
		int rc = 0;
		try {
			enter("getObjectSize", session, object);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGetObjectSize( session, object, holderSize);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getObjectSize", rc, holderSize);
		}
		return rc;
	}

	@Override
	public int getOperationState(ISession session,
			byte[] bufOperationState,
			IValueHolder<Number> holderSize) {
		int rc = 0;
		try {
			enter("getOperationState", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGetOperationState( session, bufOperationState, holderSize);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getOperationState", rc, bufOperationState, holderSize);
		}
		return rc;
	}

	@Override
	public int getSessionInfo(ISession session, SessionInfo info) {
		int rc = 0;
		try {
			enter("getSessionInfo", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicGetSessionInfo( session, info);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getSessionInfo", rc, info);
		}
		return rc;
	}

	@Override
	public int getSlotInfo(ISlot slot, SlotInfo info) {
		int rc = 0;
		try {
			enter("getSlotInfo", slot);
			if (isInitialized()) {
				if (slot != null) {
					rc = basicGetSlotInfo(slot, info);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getSlotInfo", rc, info);
		}
		return rc;
	}

	@Override
	public int getSlotList(boolean tokenPresent, ISlot[] bufSlot,
			IValueHolder<Number> holderCount) {
		int rc = 0;
		try {
			enter("getSlotList", tokenPresent);
			if (isInitialized()) {
				// Unlike most calls, this needs no slot or session, so only initialization is
				// checked.
				rc = basicGetSlotList(tokenPresent, bufSlot, holderCount);
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getSlotList", rc, bufSlot, holderCount);
		}
		return rc;
	}

	@Override
	public int getTokenInfo(ISlot slot, TokenInfo info) {
		int rc = 0;
		try {
			enter("getTokenInfo", slot);
			if (isInitialized()) {
				if (slot != null) {
					rc = basicGetTokenInfo(slot, info);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("getTokenInfo", rc, info);
		}
		return rc;
	}

	/**
	 * Only one initialize or finalize can run at a time, because both hold lockInit for their
	 * whole body. The locks are always taken as lockInit first and lockCommon inside it. Keep that
	 * order in any new code to avoid a lock-order deadlock.
	 */
	@Override
	public int initialize(InitializeArgs args) {
		int rc = 0;
		try {
			enter("initialize", args);
			synchronized (lockInit) {
				// Repeating initialize without an intervening finalize returns 401, and nothing
				// else happens.
				synchronized (lockCommon) {
					if (initializedId != null) {
						rc = 401;
						return rc;
					}
				}
				// The display is chosen before basicInitialize runs, so subclass initialization
				// can already use DisplayProvider.
				DisplayProvider.setToEmbeddedOrSpawned();
				rc = basicInitialize(args);
				// The adapter counts as initialized only when basicInitialize returns CKR_OK.
				if (rc == CKR_OK) {
					synchronized (lockCommon) {
						initializedId = new Object();
					}
				}
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("initialize", rc);
		}
		return rc;
	}

	@Override
	public int initPin(ISession session, char[] pin) {
		int rc = 0;
		try {
			// The PIN is deliberately not passed to enter, so it never appears in debug logs.
			// login, setPin and initToken follow the same rule.
			enter("initPin", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicInitPin( session, pin);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("initPin", rc);
		}
		return rc;
	}

	@Override
	public int initToken(ISlot slot, char[] pin, String label) {
		int rc = 0;
		try {
			// Only the slot and label are logged; the PIN is left out.
			enter("initToken", slot, label);
			if (isInitialized()) {
				if (slot != null) {
					rc = basicInitToken(slot, pin, label);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("initToken", rc);
		}
		return rc;
	}

	protected boolean isInitialized() {
		return getInitializedId() != null;
	}

	/**
	 * Output parameters are dumped before the return code is logged. The holders are dumped after
	 * the basic call, so they show what it filled in.
	 */
	protected void leave(String fname, int rc, Object... params) {
		if (Log.isLoggable(Level.DEBUG)) {
			dumpObject("out: ", "", params);
		}
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "RC: " + rc);
		}
	}

	@Override
	public int login(ISession session, int userType, char[] pin) {
		int rc = 0;
		try {
			// userType is logged, but the PIN is not.
			enter("login", session, userType);
			if (isInitialized()) {
				if (session != null) {
					rc = basicLogin(session, userType, pin);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("login", rc);
		}
		return rc;
	}

	@Override
	public int logout(ISession session) {
		int rc = 0;
		try {
			enter("logout", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicLogout(session);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("logout", rc);
		}
		return rc;
	}

	@Override
	public int openSession(ISlot slot, int flags, Object application,
			ICallback notify, IValueHolder<ISession> holderSession) {
		int rc = 0;
		try {
			enter("openSession", slot, flags);
			// (flags & 4) must be set, otherwise the call returns 180 without touching the slot.
			// This check comes before the slot null check, so a null slot with that bit clear also
			// yields 180.
			if (isInitialized()) {
				// only serial sessions are supported
				if ((flags & 4) != 0) {
					if (slot != null) {
						rc = basicOpenSession(slot, flags, application, notify,
								holderSession);
					} else {
						rc = 7;
					}
				} else {
					rc = 180;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("openSession", rc, holderSession);
		}
		return rc;
	}

	@Override
	public int seedRandom(ISession session, byte[] bufSeed) {
		int rc = 0;
		try {
			enter("seedRandom", session, bufSeed);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSeedRandom( session, bufSeed);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("seedRandom", rc);
		}
		return rc;
	}

	@Override
	public int setAttributeValue(ISession session, IObject object,
			Attribute[] template) {
		int rc = 0;
		try {
			enter("setAttributeValue", session, object, template);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSetAttributeValue( session, object, template);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("setAttributeValue", rc);
		}
		return rc;
	}

	public void setLibraryVersionMajor(int libraryVersionMajor) {
		this.libraryVersionMajor = libraryVersionMajor;
	}

	public void setLibraryVersionMinor(int libraryVersionMinor) {
		this.libraryVersionMinor = libraryVersionMinor;
	}

	@Override
	public int setOperationState(ISession session,
			byte[] bufOperationState,
			IObject encryptionKey,
			IObject authenticationKey) {
		int rc = 0;
		try {
			enter("setOperationState", session, bufOperationState, encryptionKey, authenticationKey);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSetOperationState( session, bufOperationState,
							encryptionKey, authenticationKey);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("setOperationState", rc);
		}
		return rc;
	}

	@Override
	public int setPin(ISession session, char[] oldPin, char[] newPin) {
		int rc = 0;
		try {
			// Neither PIN is logged.
			enter("setPin", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSetPin( session, oldPin, newPin);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("setPin", rc);
		}
		return rc;
	}

	@Override
	public int sign(ISession session, byte[] bufData,
			byte[] bufSignature, IValueHolder<Number> holderLengthSignature) {
		int rc = 0;
		try {
			enter("sign", session, bufData);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSign( session, bufData, bufSignature, holderLengthSignature);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("sign", rc, bufSignature, holderLengthSignature);
		}
		return rc;
	}

	@Override
	public int signEncryptUpdate(ISession session, byte[] bufPart,
			byte[] bufEncryptedPart, IValueHolder<Number> holderLengthEncryptedPart) {
		int rc = 0;
		try {
			enter("signEncryptUpdate", session, bufPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSignEncryptUpdate( session, bufPart, bufEncryptedPart,
							holderLengthEncryptedPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("signEncryptUpdate", rc, bufEncryptedPart, holderLengthEncryptedPart);
		}
		return rc;
	}

	@Override
	public int signFinal(ISession session, byte[] bufSignature,
			IValueHolder<Number> holderLengthSignature) {
		int rc = 0;
		try {
			enter("signFinal", session);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSignFinal( session, bufSignature, holderLengthSignature);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("signFinal", rc, bufSignature, holderLengthSignature);
		}
		return rc;
	}

	@Override
	public int signInit(ISession session, Mechanism pMechanism,
			IObject key) {
		int rc = 0;
		try {
			enter("signInit", session, pMechanism, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSignInit( session, pMechanism, key);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("signInit", rc);
		}
		return rc;
	}

	@Override
	public int signRecover(ISession session, byte[] bufData,
			byte[] bufSignature, IValueHolder<Number> holderLengthSignature) {
		int rc = 0;
		try {
			enter("signRecover", session, bufData);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSignRecover(session, bufData, bufSignature, holderLengthSignature);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("signRecover", rc, bufSignature, holderLengthSignature);
		}
		return rc;
	}

	@Override
	public int signRecoverInit(ISession session, Mechanism pMechanism,
			IObject key) {
		int rc = 0;
		try {
			enter("signRecoverInit", session, pMechanism, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSignRecoverInit( session, pMechanism, key);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("signRecoverInit", rc);
		}
		return rc;
	}

	@Override
	public int signUpdate(ISession session, byte[] bufPart) {
		int rc = 0;
		try {
			enter("signUpdate", session, bufPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicSignUpdate( session, bufPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("signUpdate", rc);
		}
		return rc;
	}

	@Override
	public int unwrapKey(ISession session,
			Mechanism mechanism,
			IObject unwrappingKey,
			byte[] bufWrappedKey,
			Attribute[] template,
			IValueHolder<IObject> holderKey) {
		int rc = 0;
		try {
			enter("unwrapKey", session, mechanism, unwrappingKey, bufWrappedKey, template);
			if (isInitialized()) {
				if (session != null) {
					rc = basicUnwrapKey( session, mechanism, unwrappingKey,
							bufWrappedKey, template, holderKey);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("unwrapKey", rc, holderKey);
		}
		return rc;
	}

	@Override
	public int verify(ISession session, byte[] bufData,
			byte[] bufSignature) {
		int rc = 0;
		try {
			enter("verify", session, bufData, bufSignature);
			if (isInitialized()) {
				if (session != null) {
					rc = basicVerify( session, bufData, bufSignature);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("verify", rc);
		}
		return rc;
	}

	@Override
	public int verifyFinal(ISession session,
			byte[] bufSignature) {
		int rc = 0;
		try {
			enter("verifyFinal", session, bufSignature);
			if (isInitialized()) {
				if (session != null) {
					rc = basicVerifyFinal( session, bufSignature);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("verifyFinal", rc);
		}
		return rc;
	}

	@Override
	public int verifyInit(ISession session, Mechanism pMechanism,
			IObject key) {
		int rc = 0;
		try {
			enter("verifyInit", session, pMechanism, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicVerifyInit( session, pMechanism, key);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("verifyInit", rc);
		}
		return rc;
	}

	@Override
	public int verifyRecover(ISession session,
			byte[] bufSignature,
			byte[] bufData, IValueHolder<Number> holderLengthData) {
		int rc = 0;
		try {
			enter("verifyRecover", session, bufSignature);
			if (isInitialized()) {
				if (session != null) {
					rc = basicVerifyRecover(
							session, bufSignature, bufData, holderLengthData);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("verifyRecover", rc, bufData, holderLengthData);
		}
		return rc;
	}

	@Override
	public int verifyRecoverInit(ISession session, Mechanism pMechanism,
			IObject key) {
		int rc = 0;
		try {
			enter("verifyRecoverInit", session, pMechanism, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicVerifyRecoverInit( session, pMechanism, key);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("verifyRecoverInit", rc);
		}
		return rc;
	}

	@Override
	public int verifyUpdate(ISession session, byte[] bufPart) {
		int rc = 0;
		try {
			enter("verifyUpdate", session, bufPart);
			if (isInitialized()) {
				if (session != null) {
					rc = basicVerifyUpdate( session, bufPart);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("verifyUpdate", rc);
		}
		return rc;
	}

	@Override
	public int waitForSlotEvent(int flags,
			IValueHolder<ISlot> holderSlot, Object pReserved) {
		int rc = 0;
		try {
			enter("waitForSlotEvent", flags);
			if (isInitialized()) {
				// Only initialization is checked. holderSlot and pReserved go to the basic call
				// unvalidated.
				rc = basicWaitForSlotEvent( flags, holderSlot, pReserved);
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("waitForSlotEvent", rc, holderSlot);
		}
		return rc;
	}

	@Override
	public int wrapKey(ISession session, Mechanism mechanism,
			IObject wrappingKey, IObject key, byte[] bufWrappedKey,
			IValueHolder<Number> holderLengthWrappedKey) {
		int rc = 0;
		try {
			enter("wrapKey", session, mechanism, wrappingKey, key);
			if (isInitialized()) {
				if (session != null) {
					rc = basicWrapKey(session, mechanism, wrappingKey, key, bufWrappedKey,
							holderLengthWrappedKey);
				} else {
					rc = 7;
				}
			} else {
				rc = 400;
			}
		} catch (CryptokiException ces) {
			Log.log(Level.SEVERE, "cryptoki exception", ces);
			rc = ces.getRc();
		} catch (Exception e) {
			Log.log(Level.SEVERE, "unexpected error", e);
			rc = 5;
		} finally {
			leave("wrapKey", rc, bufWrappedKey, holderLengthWrappedKey);
		}
		return rc;
	}
}
