/*
 * Combines several token back ends behind one PKCS#11-style interface. Global calls such as
 * initialize, finalize and the slot list are fanned out to every registered delegate. Every slot-
 * or session-bound call is routed to the delegate recorded on that slot or session. The owner is
 * stored as an attribute: a slot list call with an array tags each returned slot, opening a
 * session tags the session with its slot's owner, and calls that create objects tag the new
 * objects. Routing depends on these tags, so a slot is usable only after such a slot list call,
 * and a session only after it was opened here; otherwise the call gets 7.
 */
package de.obvara.cryptoki.device.dispatch;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.ICallback;
import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;
import de.obvara.cryptoki.common.CryptokiAdapter;
import de.obvara.cryptoki.device.keystore.KeyStoreCryptoki;
import de.obvara.cryptoki.device.smartcard.SmartcardCryptoki;
import de.obvara.cryptoki.type.InitializeArgs;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.cryptoki.type.MechanismInfo;
import de.obvara.cryptoki.type.SessionInfo;
import de.obvara.cryptoki.type.SlotInfo;
import de.obvara.cryptoki.type.TokenInfo;
import de.obvara.nativec.api.IValueHolder;
import de.obvara.nativec.api.ObjectValueHolder;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegates each call to the {@link ICryptoki} that owns the given slot,
 * session or object. When no owner is known, 7 (CKR_ARGUMENTS_BAD) is
 * returned.
 */
public class DispatchCryptoki extends CryptokiAdapter {

	/**
	 * Key under which the owning delegate is stored on slots, sessions and objects; being static,
	 * every instance of this class reads and writes the same attribute.
	 */
	private final static Attribute ATTR_CRYPTOKI = new Attribute("cryptoki");

	/**
	 * Reads back the owner stored by setCryptoki; a null entity yields null, which every
	 * dispatching method turns into 7, and the cast assumes the attribute was written by
	 * setCryptoki.
	 */
	protected static ICryptoki getCryptoki(IAttributeSupport entity) {
		if (entity == null)
			return null;
		return (ICryptoki) entity.getAttribute(ATTR_CRYPTOKI);
	}

	/**
	 * Null entities are skipped, which matters because the creating calls tag whatever their
	 * output holder contains without checking the delegate's return code, so after a failure the
	 * holder may contain null.
	 */
	protected static void setCryptoki(IAttributeSupport entity,
			ICryptoki cryptoki) {
		if (entity == null)
			return;
		entity.setAttribute(ATTR_CRYPTOKI, cryptoki);
	}

	/**
	 * Registered delegates in call order; this order fixes the order of the combined slot list and
	 * the order in which initialize and finalize reach the delegates.
	 */
	private List<ICryptoki> cryptokis = new ArrayList<ICryptoki>();

	/**
	 * Every instance starts with the two default delegates from init; further ones are added with
	 * registerCryptoki after construction.
	 */
	public DispatchCryptoki() {
		init();
	}

	@Override
	protected int basicCloseAllSessions(ISlot slot) throws CryptokiException {
		// Routed by the slot's tag, not by any session; a slot that never came back from a slot
		// list call with an array has no tag and yields 7.
		ICryptoki cryptoki = getCryptoki(slot);
		if (cryptoki != null) {
			return cryptoki.closeAllSessions(slot);
		}
		return 7;
	}

	@Override
	protected int basicCloseSession(ISession session) throws CryptokiException {
		// The session keeps its tag after closing, since nothing here clears it.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.closeSession(session);
		}
		return 7;
	}

	@Override
	protected int basicCopyObject(ISession session, IObject object,
			de.obvara.cryptoki.type.Attribute[] template,
			IValueHolder<IObject> p_Object) throws CryptokiException {
		// Routing uses only the session's tag; the tag on the source object is not consulted, so
		// the object is handed as is to the session's delegate.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			int ret = cryptoki
					.copyObject(session, object, template, p_Object);
			// Tags the copy whatever ret was; if the holder holds null, setCryptoki does nothing.
			setCryptoki(p_Object.get(), cryptoki);
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicCreateObject(ISession session,
			de.obvara.cryptoki.type.Attribute[] template,
			IValueHolder<IObject> p_Object) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			int ret = cryptoki.createObject(session, template, p_Object);
			// Same tagging rule as copyObject: the new object gets the session's delegate, and a
			// null result is skipped.
			setCryptoki(p_Object.get(), cryptoki);
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicDecrypt(ISession session, byte[] encryptedData,
			byte[] data, IValueHolder<Number> dataSize)
			throws CryptokiException {
		// Output buffer handling, including size queries with a null or short data array, is left
		// to the delegate, and its result code is returned unchanged.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.decrypt(session, encryptedData, data, dataSize);
		}
		return 7;
	}

	@Override
	protected int basicDecryptUpdate(ISession session, byte[] encryptedPart,
			byte[] part, IValueHolder<Number> partSize) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki
					.decryptUpdate(session, encryptedPart, part, partSize);
		}
		return 7;
	}

	@Override
	protected int basicDecryptFinal(ISession session, byte[] lastPart,
			IValueHolder<Number> lastPartSize) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.decryptFinal(session, lastPart, lastPartSize);
		}
		return 7;
	}

	@Override
	protected int basicDecryptDigestUpdate(ISession session,
			byte[] encryptedPart, byte[] part, IValueHolder<Number> partSize)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.decryptDigestUpdate(session, encryptedPart, part,
					partSize);
		}
		return 7;
	}

	@Override
	protected int basicDecryptInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		// The key is not checked against the session's delegate; a key tagged by another delegate
		// is passed on unchanged.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.decryptInit(session, mechanism, key);
		}
		return 7;
	}

	@Override
	protected int basicDecryptVerifyUpdate(ISession session,
			byte[] encryptedPart, byte[] part, IValueHolder<Number> partSize)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.decryptVerifyUpdate(session, encryptedPart, part,
					partSize);
		}
		return 7;
	}

	@Override
	protected int basicDeriveKey(ISession session, Mechanism mechanism,
			IObject baseKey, de.obvara.cryptoki.type.Attribute[] template,
			IValueHolder<IObject> p_Key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			int ret = cryptoki.deriveKey(session, mechanism, baseKey, template,
					p_Key);
			// The derived key is tagged with the delegate that handled the session, not with the
			// base key's owner.
			setCryptoki(p_Key.get(), cryptoki);
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicDestroyObject(ISession session, IObject object)
			throws CryptokiException {
		// Destroying does not clear the object's tag; only the delegate is told.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.destroyObject(session, object);
		}
		return 7;
	}

	@Override
	protected int basicDigest(ISession session, byte[] data, byte[] digest,
			IValueHolder<Number> digestSize) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.digest(session, data, digest, digestSize);
		}
		return 7;
	}

	@Override
	protected int basicDigestEncryptUpdate(ISession session, byte[] part,
			byte[] encryptedPart, IValueHolder<Number> encryptedPartSize)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.digestEncryptUpdate(session, part, encryptedPart,
					encryptedPartSize);
		}
		return 7;
	}

	@Override
	protected int basicDigestFinal(ISession session, byte[] digest,
			IValueHolder<Number> digestSize) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.digestFinal(session, digest, digestSize);
		}
		return 7;
	}

	@Override
	protected int basicDigestInit(ISession session, Mechanism mechanism)
			throws CryptokiException {
		// Multi-part operation state is kept by the delegate, so Init, Update and Final for one
		// session reach the same delegate as long as the session's tag stays the same.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.digestInit(session, mechanism);
		}
		return 7;
	}

	@Override
	protected int basicDigestKey(ISession session, IObject key)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.digestKey(session, key);
		}
		return 7;
	}

	@Override
	protected int basicDigestUpdate(ISession session, byte[] part)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.digestUpdate(session, part);
		}
		return 7;
	}

	@Override
	protected int basicEncrypt(ISession session, byte[] data,
			byte[] encryptedData, IValueHolder<Number> encryptedDataSize)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.encrypt(session, data, encryptedData,
					encryptedDataSize);
		}
		return 7;
	}

	@Override
	protected int basicEncryptUpdate(ISession session, byte[] part,
			byte[] encryptedPart, IValueHolder<Number> encryptedPartSize)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.encryptUpdate(session, part, encryptedPart,
					encryptedPartSize);
		}
		return 7;
	}

	@Override
	protected int basicEncryptInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.encryptInit(session, mechanism, key);
		}
		return 7;
	}

	@Override
	protected int basicEncryptFinal(ISession session, byte[] lastEncrythedPart,
			IValueHolder<Number> lastEncryptedPartSize)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.encryptFinal(session, lastEncrythedPart,
					lastEncryptedPartSize);
		}
		return 7;
	}

	@Override
	protected int basicFinalize(Object reserved) throws CryptokiException {
		// Calls every delegate even after a failure and returns the last nonzero code; for
		// delegate results 0, 5, 6 the method returns 6, and for all zeros it returns 0.
		int ret = 0;
		for (ICryptoki cryptoki : cryptokis) {
			int tmp = cryptoki.finalize(reserved);
			if (tmp != 0) {
				ret = tmp;
			}
		}
		return ret;
	}

	@Override
	protected int basicFindObjects(ISession session, IObject[] p_Object,
			IValueHolder<Number> objectCount) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			int ret = cryptoki.findObjects(session, p_Object, objectCount);
			// Tags only after success and only the first objectCount entries, the number the
			// delegate reported, not the whole array.
			if (ret == 0 && p_Object != null) {
				for (int i = 0; i < objectCount.get().intValue(); i++) {
					setCryptoki(p_Object[i], cryptoki);
				}
			}
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicFindObjectsFinal(ISession session)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.findObjectsFinal(session);
		}
		return 7;
	}

	@Override
	protected int basicFindObjectsInit(ISession session,
			de.obvara.cryptoki.type.Attribute[] template)
			throws CryptokiException {
		// A search is bound to the session's delegate, so objects of other delegates are never
		// found through this session.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.findObjectsInit(session, template);
		}
		return 7;
	}

	@Override
	protected int basicGenerateKey(ISession session, Mechanism mechanism,
			de.obvara.cryptoki.type.Attribute[] template,
			IValueHolder<IObject> p_Key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			int ret = cryptoki.generateKey(session, mechanism, template, p_Key);
			// A null key in the holder after a failed call is skipped by setCryptoki.
			setCryptoki(p_Key.get(), cryptoki);
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicGenerateKeyPair(ISession session, Mechanism mechanism,
			de.obvara.cryptoki.type.Attribute[] publicKeyTemplate,
			de.obvara.cryptoki.type.Attribute[] privateKeyTemplate,
			IValueHolder<IObject> p_PublicKey, IValueHolder<IObject> p_PrivateKey)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			int ret = cryptoki.generateKeyPair(session, mechanism,
					publicKeyTemplate, privateKeyTemplate, p_PublicKey,
					p_PrivateKey);
			// Public and private key are tagged separately; either holder may contain null, which
			// is skipped.
			setCryptoki(p_PublicKey.get(), cryptoki);
			setCryptoki(p_PrivateKey.get(), cryptoki);
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicGenerateRandom(ISession session, byte[] randomData)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.generateRandom(session, randomData);
		}
		return 7;
	}

	@Override
	protected int basicGetAttributeValue(ISession session, IObject object,
			de.obvara.cryptoki.type.Attribute[] template)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.getAttributeValue(session, object, template);
		}
		return 7;
	}

	@Override
	protected int basicGetFunctionStatus(ISession session)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.getFunctionStatus(session);
		}
		return 7;
	}

	@Override
	protected int basicGetMechanismInfo(ISlot slot, int type,
			MechanismInfo info) throws CryptokiException {
		// Mechanism lists and info come from the slot's own delegate only, so each slot reports
		// just what its back end supports.
		ICryptoki cryptoki = getCryptoki(slot);
		if (cryptoki != null) {
			return cryptoki.getMechanismInfo(slot, type, info);
		}
		return 7;
	}

	@Override
	protected int basicGetMechanismList(ISlot slot, int[] lst,
			IValueHolder<Number> lstCount) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(slot);
		if (cryptoki != null) {
			return cryptoki.getMechanismList(slot, lst, lstCount);
		}
		return 7;
	}

	@Override
	protected int basicGetObjectSize(ISession session, IObject object,
			IValueHolder<Number> objectSize) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.getObjectSize(session, object, objectSize);
		}
		return 7;
	}

	@Override
	protected int basicGetOperationState(ISession session,
			byte[] operationState, IValueHolder<Number> operationStateLen)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki
					.getOperationState(session, operationState, operationStateLen);
		}
		return 7;
	}

	@Override
	protected int basicGetSessionInfo(ISession session, SessionInfo info)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.getSessionInfo(session, info);
		}
		return 7;
	}

	@Override
	protected int basicGetSlotInfo(ISlot slot, SlotInfo info)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(slot);
		if (cryptoki != null) {
			return cryptoki.getSlotInfo(slot, info);
		}
		return 7;
	}

	@Override
	protected int basicGetSlotList(boolean tokenPresent, ISlot[] p_SlotList,
			IValueHolder<Number> p_SlotListCount) throws CryptokiException {
		// Count mode: sums each delegate's count, for example 2 smartcard slots plus 1 keystore
		// slot gives 3; the first nonzero code is returned at once and no slot is tagged in this
		// branch.
		if (p_SlotList == null) {
			int slotCount = 0;
			for (ICryptoki cryptoki : cryptokis) {
				// A fresh holder per delegate, starting at 0, keeps one delegate's count from
				// carrying over to the next.
				IValueHolder<Number> buffer = new ObjectValueHolder<Number>(
						Integer.valueOf(0));
				int ret = cryptoki.getSlotList(tokenPresent, null, buffer);
				if (ret != 0) {
					return ret;
				}
				slotCount += buffer.get().intValue();
			}
			p_SlotListCount.set(Integer.valueOf(slotCount));
			return 0;
		} else {
			// Fill mode gathers every delegate's slots first, so the caller's array is written
			// only once the total is known.
			List<ISlot> slots = new ArrayList<ISlot>();
			for (ICryptoki cryptoki : cryptokis) {
				IValueHolder<Number> buffer = new ObjectValueHolder<Number>(
						Integer.valueOf(0));
				// First asks this delegate for its count with a null array; that count sizes the
				// array of the first fetch.
				int ret = cryptoki
						.getSlotList(tokenPresent, (ISlot[]) null, buffer);
				if (ret != 0) {
					return ret;
				}
				// retry while the delegate reports 336 (CKR_BUFFER_TOO_SMALL)
				do {
					// Each pass allocates an array sized from the latest count in buffer and
					// fetches again; the loop repeats only while the delegate answers 336.
					ISlot[] tmp = new ISlot[buffer.get().intValue()];
					ret = cryptoki.getSlotList(tokenPresent, tmp, buffer);
					if (ret == 0) {
						// Copies only as many entries as the delegate reported in buffer, not the
						// full length of tmp.
						for (int i = 0; i < buffer.get().intValue(); i++) {
							slots.add(tmp[i]);
							// The only place a slot gets its owner; without this, every later
							// slot-bound call would return 7.
							setCryptoki(tmp[i], cryptoki);
						}
					}
				} while (ret == 336);
				// Any other error aborts the whole listing and drops the slots gathered so far,
				// though those slots keep their tags.
				if (ret != 0) {
					return ret;
				}
			}
			// The total is stored before the capacity check so the caller learns the needed size:
			// with 3 slots and an array of length 2, the count becomes 3, 336 is returned and the
			// array is left untouched.
			p_SlotListCount.set(Integer.valueOf(slots.size()));
			if (slots.size() > p_SlotList.length) {
				return 336;
			}
			// Slots are copied in delegate order, so by default smartcard slots come before
			// keystore slots.
			for (int i = 0; i < slots.size(); i++) {
				p_SlotList[i] = slots.get(i);
			}
		}
		return 0;
	}

	@Override
	protected int basicGetTokenInfo(ISlot slot, TokenInfo info)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(slot);
		if (cryptoki != null) {
			return cryptoki.getTokenInfo(slot, info);
		}
		return 7;
	}

	@Override
	protected int basicInitialize(InitializeArgs args)
			throws CryptokiException {
		// Unlike finalize, stops at the first failure: earlier delegates stay initialized and
		// later ones are not called at all.
		for (ICryptoki cryptoki : cryptokis) {
			int tmp = cryptoki.initialize(args);
			if (tmp != 0) {
				return tmp;
			}
		}
		return 0;
	}

	@Override
	protected int basicInitPin(ISession session, char[] pin)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.initPin(session, pin);
		}
		return 7;
	}

	@Override
	protected int basicInitToken(ISlot slot, char[] pin, String label)
			throws CryptokiException {
		// Token initialization reaches only the slot's delegate; other back ends are not affected.
		ICryptoki cryptoki = getCryptoki(slot);
		if (cryptoki != null) {
			return cryptoki.initToken(slot, pin, label);
		}
		return 7;
	}

	@Override
	protected int basicLogin(ISession session, int userType, char[] pin)
			throws CryptokiException {
		// Only the session's delegate receives the PIN; sessions of other delegates are not logged
		// in by this call.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.login(session, userType, pin);
		}
		return 7;
	}

	@Override
	protected int basicLogout(ISession session) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.logout(session);
		}
		return 7;
	}

	@Override
	protected int basicOpenSession(ISlot slot, int flags, Object p_param,
			ICallback callback, IValueHolder<ISession> p_Session)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(slot);
		if (cryptoki != null) {
			// Opening through this method is the only way a session gets its owner; sessions
			// opened on a delegate directly have no tag and yield 7 here.
			int ret = cryptoki.openSession(slot, flags, p_param, callback,
					p_Session);
			// register under which cryptoki this session has been opened
			setCryptoki(p_Session.get(), cryptoki);
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicSeedRandom(ISession session, byte[] seed)
			throws CryptokiException {
		// Seeding goes to the session's delegate only, so other back ends' generators are
		// unaffected.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.seedRandom(session, seed);
		}
		return 7;
	}

	@Override
	protected int basicSetAttributeValue(ISession session, IObject object,
			de.obvara.cryptoki.type.Attribute[] template)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.setAttributeValue(session, object, template);
		}
		return 7;
	}

	@Override
	protected int basicSetOperationState(ISession session,
			byte[] operationState, IObject encryptionKey, IObject authenticationKey)
			throws CryptokiException {
		// Both keys are passed through without checking which delegate tagged them.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.setOperationState(session, operationState,
					encryptionKey, authenticationKey);
		}
		return 7;
	}

	@Override
	protected int basicSetPin(ISession session, char[] oldPin, char[] newPin)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.setPin(session, oldPin, newPin);
		}
		return 7;
	}

	@Override
	protected int basicSign(ISession session, byte[] data, byte[] signature,
			IValueHolder<Number> signatureSize) throws CryptokiException {
		// Signature length queries and short buffers are handled by the delegate; its code, such
		// as 336, is returned unchanged.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.sign(session, data, signature, signatureSize);
		}
		return 7;
	}

	@Override
	protected int basicSignEncryptUpdate(ISession session, byte[] part,
			byte[] encryptedPart, IValueHolder<Number> encryptedPartSize)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.signEncryptUpdate(session, part, encryptedPart,
					encryptedPartSize);
		}
		return 7;
	}

	@Override
	protected int basicSignFinal(ISession session, byte[] signature,
			IValueHolder<Number> signatureSize) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.signFinal(session, signature, signatureSize);
		}
		return 7;
	}

	@Override
	protected int basicSignInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.signInit(session, mechanism, key);
		}
		return 7;
	}

	@Override
	protected int basicSignRecover(ISession session, byte[] data, byte[] signature,
			IValueHolder<Number> signatureSize) throws CryptokiException {
		// Routed by session like every other signing step, so the matching signRecoverInit must
		// have used the same session.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.signRecover(session, data, signature, signatureSize);
		}
		return 7;
	}

	@Override
	protected int basicSignRecoverInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.signRecoverInit(session, mechanism, key);
		}
		return 7;
	}

	@Override
	protected int basicSignUpdate(ISession session, byte[] part)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.signUpdate(session, part);
		}
		return 7;
	}

	@Override
	protected int basicUnwrapKey(ISession session, Mechanism mechanism,
			IObject unwrappingKey, byte[] wrappedKey,
			de.obvara.cryptoki.type.Attribute[] template,
			IValueHolder<IObject> p_Key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			int ret = cryptoki.unwrapKey(session, mechanism, unwrappingKey, wrappedKey, template, p_Key);
			// Tags the unwrapped key with the session's delegate, independent of the owner of the
			// unwrapping key.
			setCryptoki(p_Key.get(), cryptoki);
			return ret;
		}
		return 7;
	}

	@Override
	protected int basicVerify(ISession session, byte[] data, byte[] signature)
			throws CryptokiException {
		// Verification result codes from the delegate are returned as is, so a failed check is not
		// mapped to 7.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.verify(session, data, signature);
		}
		return 7;
	}

	@Override
	protected int basicVerifyFinal(ISession session, byte[] signature)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.verifyFinal(session, signature);
		}
		return 7;
	}

	@Override
	protected int basicVerifyInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.verifyInit(session, mechanism, key);
		}
		return 7;
	}

	@Override
	protected int basicVerifyRecover(ISession session, byte[] signature, byte[] data,
			IValueHolder<Number> dataSize) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.verifyRecover(session, signature, data, dataSize);
		}
		return 7;
	}

	@Override
	protected int basicVerifyRecoverInit(ISession session, Mechanism mechanism,
			IObject key) throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.verifyRecoverInit(session, mechanism, key);
		}
		return 7;
	}

	@Override
	protected int basicVerifyUpdate(ISession session, byte[] part)
			throws CryptokiException {
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.verifyUpdate(session, part);
		}
		return 7;
	}

	/**
	 * Never waits and never consults the delegates, so slot events of the back ends are not
	 * reported through this class.
	 */
	@Override
	protected int basicWaitForSlotEvent(int flags, IValueHolder<ISlot> p_Slot,
			Object reserved) throws CryptokiException {
		// 84 (CKR_FUNCTION_NOT_SUPPORTED)
		return 84;
	}

	@Override
	protected int basicWrapKey(ISession session, Mechanism mechanism,
			IObject wrappingKey, IObject key, byte[] wrappedKey,
			IValueHolder<Number> wrappedKeyLen) throws CryptokiException {
		// Wrapped-key length queries are answered by the delegate; both keys are forwarded
		// unchecked.
		ICryptoki cryptoki = getCryptoki(session);
		if (cryptoki != null) {
			return cryptoki.wrapKey(session, mechanism, wrappingKey, key,
					wrappedKey, wrappedKeyLen);
		}
		return 7;
	}

	/**
	 * Returns a copy, so adding to or removing from it does not change the registered delegates,
	 * though the delegate objects themselves are shared.
	 */
	public List<ICryptoki> getCryptokis() {
		return new ArrayList<ICryptoki>(cryptokis);
	}

	/**
	 * Fixed text that does not depend on which delegates are registered.
	 */
	@Override
	public String getLibraryDescription() {
		return "SignLive! MultiToken";
	}

	@Override
	public String getLibraryManufacturer() {
		return "obvara";
	}

	/**
	 * Called only from the constructor; changing the order here changes the default slot order and
	 * the order of initialize and finalize calls.
	 */
	private void init() {
		// smartcard based tokens come first
		registerCryptoki(new SmartcardCryptoki());
		// add a keystore based token after it
		registerCryptoki(new KeyStoreCryptoki());
	}

	/**
	 * Add the {@link ICryptoki} to the end of the list of delegates.
	 */
	public void registerCryptoki(ICryptoki delegate) {
		// No duplicate check: registering the same delegate twice makes initialize and finalize
		// call it twice and lists its slots twice.
		cryptokis.add(delegate);
	}

	public void unregisterCryptoki(ICryptoki delegate) {
		// Removes the first equal entry only; slots and sessions already tagged with this delegate
		// keep routing to it, and the delegate is not finalized here.
		cryptokis.remove(delegate);
	}
}
