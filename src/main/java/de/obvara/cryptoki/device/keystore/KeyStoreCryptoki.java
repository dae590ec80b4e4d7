/*
 * Implements a software-token Cryptoki backend over the local certificate providers, with one
 * slot, fixed slot and token info and a short mechanism list. Find operations call back into
 * createTokenObjects, which turns each public-key certificate into a certificate object and each
 * key entity into a certificate object plus a private key object. Encrypt, decrypt, find and sign
 * are served by the keystore operation classes of this package, while digest and verify use the
 * generic operation classes. The basic methods report status as integer codes, with 0 for success.
 */
package de.obvara.cryptoki.device.keystore;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperationDecrypt;
import de.obvara.cryptoki.api.IOperationDigest;
import de.obvara.cryptoki.api.IOperationEncrypt;
import de.obvara.cryptoki.api.IOperationFind;
import de.obvara.cryptoki.api.IOperationSign;
import de.obvara.cryptoki.api.IOperationVerify;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;
import de.obvara.cryptoki.common.CommonCryptoki;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.object.CertificateObject;
import de.obvara.cryptoki.object.PrivateKeyObject;
import de.obvara.cryptoki.operation.OperationDigest;
import de.obvara.cryptoki.operation.OperationVerify;
import de.obvara.cryptoki.type.Date;
import de.obvara.cryptoki.type.InitializeArgs;
import de.obvara.cryptoki.type.SessionInfo;
import de.obvara.cryptoki.type.SlotInfo;
import de.obvara.cryptoki.type.TokenInfo;
import de.obvara.cryptoki.type.Version;
import de.obvara.nativec.api.IValueHolder;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyStoreCryptoki extends CommonCryptoki {

	private static ILogger Log = PACKAGE.Log;

	@Override
	protected int basicGetSessionInfo(ISession aSession, SessionInfo sessionInfo) {
		ISlot slot = aSession.getSlot();
		if (slot == null) {
			Log.log(Level.WARN, "session.slot == null"); //$NON-NLS-1$
			return 176;
		}
		sessionInfo.setError(aSession.getError());
		sessionInfo.setFlags(aSession.getFlags());
		sessionInfo.setSlotID(slot.getId());
		sessionInfo.setState(aSession.getState());
		return 0;
	}

	@Override
	protected int basicGetSlotInfo(ISlot aSlot, SlotInfo slotInfo) {
		slotInfo.setSlotDescription("Soft Token Slot"); //$NON-NLS-1$
		slotInfo.setManufacturerId("obvara"); //$NON-NLS-1$
		slotInfo.setFlags(1);
		slotInfo.setHardwareVersion(Version.createVersion(getLibraryVersionMajor(),
				getLibraryVersionMinor()));
		slotInfo.setFirmwareVersion(Version.createVersion(getLibraryVersionMajor(),
				getLibraryVersionMinor()));
		return 0;
	}

	@Override
	protected int basicGetTokenInfo(ISlot aSlot, TokenInfo tokenInfo) {
		tokenInfo.setLabel("Soft Token"); //$NON-NLS-1$
		tokenInfo.setManufacturerId("obvara"); //$NON-NLS-1$
		tokenInfo.setModel("model"); //$NON-NLS-1$
		tokenInfo.setSerialNumber("0815"); //$NON-NLS-1$
		// The three flags combine to 2 | 8 | 0x400 = 0x40A (1034).
		int flags = 0;
		// write protected
		flags |= 2;
		// user pin initialized
		flags |= 8;
		// token initialized
		flags |= 0x400;
		tokenInfo.setFlags(flags);
		// PINs are accepted from 4 to 12 characters; the session counts and memory sizes below are
		// fixed at -1 rather than tracked.
		tokenInfo.setMaxPinLen(12);
		tokenInfo.setMinPinLen(4);
		tokenInfo.setMaxSessionCount(-1);
		tokenInfo.setSessionCount(-1);
		tokenInfo.setMaxRWSessionCount(-1);
		tokenInfo.setRWSessionCount(-1);
		tokenInfo.setFreePrivateMemory(-1);
		tokenInfo.setFreePublicMemory(-1);
		tokenInfo.setTotalPrivateMemory(-1);
		tokenInfo.setTotalPublicMemory(-1);
		tokenInfo.setFirmwareVersion(Version.createVersion(1, 0));
		tokenInfo.setHardwareVersion(Version.createVersion(1, 0));
		tokenInfo.setUtcTime("00"); //$NON-NLS-1$
		return 0;
	}

	@Override
	protected int basicInitialize(InitializeArgs aArgs) {
		if (aArgs != null) {
			// try to validate some args
			if (aArgs.getReserved() != 0) {
				Log.log(Level.WARN, "initialize: reserved argument != null"); //$NON-NLS-1$
				return 7;
			}
			if (aArgs.isFlagLibraryCantCreateOsThreads()) {
				Log.log(Level.WARN, "initialize: not allowed to create threads"); //$NON-NLS-1$
				return 9;
			}
			if (aArgs.isMultiThreaded() && aArgs.isApplicationDefinedLocking()) {
				Log.log(Level.WARN, "initialize: must use application defined locking"); //$NON-NLS-1$
				return 10;
			}
		}
		// it is ok anyway, we do not start anything
		return 0;
	}

	@Override
	protected int basicWaitForSlotEvent(int aFlags, IValueHolder<ISlot> aSlotHolder,
			Object reserved) {
		// flag 1: do not block
		if ((aFlags & 1) != 0) {
			ISlot changedSlot = detectChangedSlot();
			if (changedSlot != null) {
				aSlotHolder.set(changedSlot);
				return 0;
			}
			return 8;
		}
		aSlotHolder.set(waitChangedSlot());
		return 0;
	}

	/**
	 * The software tokens only support some few mechanisms.
	 * 
	 * @see CommonCryptoki#createMechanismTypes(de.obvara.cryptoki.api.ISlot)
	 */
	@Override
	protected int[] createMechanismTypes(ISlot slot) {
		// Nine mechanism codes, the same for every slot because the slot argument is not
		// consulted.
		return new int[] { 1, 512, 528, 544, 592, 608, 624, 560, 576 };
	}

	@Override
	public IOperationDecrypt createOperationDecrypt(ISession session) throws CryptokiException {
		// Each factory casts the session to CommonSession, so only sessions of that type can be
		// passed in.
		return new KeyStoreOperationDecrypt((CommonSession) session);
	}

	@Override
	public IOperationDigest createOperationDigest(ISession session) throws CryptokiException {
		return new OperationDigest((CommonSession) session);
	}

	@Override
	public IOperationEncrypt createOperationEncrypt(ISession session) throws CryptokiException {
		return new KeyStoreOperationEncrypt((CommonSession) session);
	}

	@Override
	public IOperationFind createOperationFind(ISession session) throws CryptokiException {
		return new KeyStoreOperationFind((CommonSession) session);
	}

	@Override
	public IOperationSign createOperationSign(ISession session) throws CryptokiException {
		return new KeyStoreOperationSign((CommonSession) session);
	}

	@Override
	public IOperationVerify createOperationVerify(ISession session) throws CryptokiException {
		return new OperationVerify((CommonSession) session);
	}

	@Override
	protected ISlot[] createSlots() {
		// The token always has exactly one slot.
		ISlot[] slots = new ISlot[1];
		slots[0] = createSlot();
		return slots;
	}

	/**
	 * Called from KeyStoreOperationFind. Public-key certificates give one object each, attribute
	 * certificates and other kinds none, and each key entity gives a certificate object followed
	 * by its private key object. For example, 3 public-key certificates and 2 key entities yield 3
	 * + 2 × 2 = 7 objects. Any exception, including a CryptokiException or a failed cast, is
	 * wrapped into a CryptokiException with code 48.
	 */
	protected List<IObject> createTokenObjects(ISession session) throws CryptokiException {
		List<IObject> result = new ArrayList<IObject>();
		try {
			Iterator<IX509Certificate> i = getCertificates();
			while (i.hasNext()) {
				IX509Certificate certificate = i.next();
				if (certificate instanceof IX509PublicKeyCertificate) {
					result.add(deriveCertificateObject(certificate));
				} else if (certificate instanceof IX509AttributeCertificate) {
					// TODO create attribute certificate object
				}
			}

			i = getKeyEntities();
			while (i.hasNext()) {
				IX509Certificate certificate = i.next();
				result.add(deriveCertificateObject(certificate));
				result.add(derivePrivateKeyObject(certificate));
			}
			return result;
		} catch (Exception e) {
			throw new CryptokiException("unexpected error creating token objects ("
					+ e.getMessage() + ")", 48, e);
		}
	}

	/**
	 * Builds a read-only, public, trusted token object. Its label is the certificate's toString,
	 * its validity comes from notBefore and notAfter, and its subject is the encoded X.500 subject
	 * name. Issuer, serial number and key identifier are left null.
	 */
	protected CertificateObject deriveCertificateObject(IX509Certificate certificate) {
		CertificateObject result = new CertificateObject();
		setCertificate(result, certificate);
		result.setACIssuer(null);
		result.setOwner(null);
		result.setAttributeTypes(null);
		result.setCertificateCategory(0);
		result.setCertificateType(0);
		result.setCheckValue(new byte[] { 0, 0, 0 });
		result.setEndDate(Date.createDate(certificate.getNotAfter()));
		result.setHashIssuerPublicKey(null);
		result.setHashSubjectPublicKey(null);
		result.setIssuer(null);
		result.setJavaMidpSecurityDomain(0);
		result.setKeyIdentifier(null);
		result.setLabel(certificate.toString());
		result.setModifiable(false);
		result.setPrivate(false);
		result.setSerialNumber(null);
		result.setStartDate(Date.createDate(certificate.getNotBefore()));
		result.setSubject(certificate.getSubjectX500Principal().getEncoded());
		result.setToken(true);
		result.setTrusted(true);
		result.setURL(null);
		try {
			// The value is the encoded certificate.
			result.setValue(certificate.getEncoded());
		} catch (CertificateEncodingException e) {
		}
		return result;
	}

	protected PrivateKeyObject derivePrivateKeyObject(IX509Certificate certificate) {
		PrivateKeyObject result = new PrivateKeyObject();
		// The cast requires every key entity to be a public-key certificate.
		setKeyEntity(result, (IX509PublicKeyCertificate) certificate);
		// The key allows only a single mechanism code. It can sign and decrypt, which matches the
		// sign and decrypt operations of this package, but it can never be extracted.
		result.setAllowedMechanismTypes(new int[] { 6 });
		result.setAlwaysAuthenticate(true);
		result.setAlwaysSensitive(true);
		result.setDecrypt(true);
		result.setDerive(false);
		result.setExtractable(false);
		result.setKeyGeneratorMechanismType(0);
		result.setKeyType(0);
		result.setLocal(false);
		result.setNeverExtractable(true);
		result.setSensitive(true);
		result.setSign(true);
		result.setSignRecover(false);
		result.setUnwrap(false);
		result.setUnwrapTemplate(null);
		result.setWrapWithTrusted(false);
		result.setEndDate(null);
		result.setKeyIdentifier(null);
		result.setLabel(certificate.toString());
		result.setModifiable(false);
		result.setPrivate(false);
		result.setStartDate(null);
		result.setSubject(null);
		result.setToken(true);
		return result;
	}

	/**
	 * Both lookups use the UNIQUE filter. General certificates come from CertificateProvider, and
	 * key entities come from IdCertificateProvider. Both methods are protected, so a subclass can
	 * swap the source.
	 */
	protected Iterator<IX509Certificate> getCertificates() {
		return CertificateProvider.get().lookupCertificates(AllCertificateFilter.UNIQUE);
	}

	protected Iterator<IX509Certificate> getKeyEntities() {
		return IdCertificateProvider.get().lookupCertificates(AllCertificateFilter.UNIQUE);
	}

	@Override
	protected String getLibraryDescription() {
		return "SignLive! SoftToken"; //$NON-NLS-1$
	}

	@Override
	protected String getLibraryManufacturer() {
		return "obvara"; //$NON-NLS-1$
	}

	@Override
	protected ISlot waitChangedSlot() {
		return null;
	}

}
