/*
 * Loads a card's PKCS#15 application and turns its objects into the model's PIN, private key and
 * card holder certificate infos. `initialize` reads EF.TokenInfo and EF.ODF from the application
 * directory, then the four object directory files the ODF points to, and finally calls
 * `createInfos`. `createInfos` builds PIN infos first, then private key infos, then certificate
 * infos, and the later steps look up entries made by the earlier ones. The AIDs must be set before
 * `initialize`, because the base directory of every file is computed from them.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.CardNamedPath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.PrivateKeyInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The PKCS#15 (ISO 7816-15 CIA) structure of a card: token info, object directory file and the
 * directories of authentication objects, private keys, public keys and certificates, with the
 * PIN, key and card holder certificate infos derived from them.
 */
public class Pkcs15Structure {

	/** EF.ODF */
	public static final String EF_ODF = "5031"; //$NON-NLS-1$

	/** EF.TokenInfo */
	public static final String EF_TOKENINFO = "5032"; //$NON-NLS-1$

	/**
	 * When set, this is the base directory for EF.TokenInfo, EF.ODF and the object directory
	 * files, even when an application AID is also set.
	 */
	private CardFileSelector pkcs15AID;

	/**
	 * Takes precedence over `pkcs15AID` only in `getApplicationPath`.
	 */
	private CardFileSelector applicationAID;

	private CardInfo p15TokenInfo;

	private ObjectDirectoryFile p15ObjectDirectoryFile;

	/**
	 * The four directories start empty, so getters and `createInfos` see empty lists until
	 * `initialize` replaces them.
	 */
	private ObjectDirectory<AuthenticationObject> p15AuthenticationObjectDirectory = new ObjectDirectory<>();

	private ObjectDirectory<PrivateKeyObject> p15PrivateKeyObjectDirectory = new ObjectDirectory<>();

	private ObjectDirectory<PublicKeyObject> p15PublicKeyObjectDirectory = new ObjectDirectory<>();

	private ObjectDirectory<CertificateObject> p15CertificateObjectDirectory = new ObjectDirectory<>();

	/**
	 * These three lists are cleared and refilled by `createInfos`.
	 */
	private final List<IPinInfo> pinInfos = new ArrayList<>();

	private final List<IPrivateKeyInfo> privateKeyInfos = new ArrayList<>();

	private final List<Pkcs15CardHolderCertificateInfo> cardHolderCertificateInfos = new ArrayList<>();

	private IMessageBundle messageBundle;

	/**
	 * Reads the PKCS#15 structure of the application <code>pkcs15AID</code> (or
	 * <code>applicationAID</code>) on the card.
	 */
	public static Pkcs15Structure getPkcs15(ICardProduct product, ICardConnection connection,
			CardFileSelector pkcs15AID, CardFileSelector applicationAID) throws CardApplicationException {
		Pkcs15Structure structure = new Pkcs15Structure();
		// The AIDs are set before `initialize`, which derives the base directory from them.
		structure.setPKCS15AID(pkcs15AID);
		structure.setApplicationAID(applicationAID);
		structure.initialize(product, connection);
		return structure;
	}

	public Pkcs15Structure() {
		super();
	}

	/**
	 * The directory of the application: the application AID, else the PKCS#15 AID, else the
	 * MF.
	 */
	public CardFileSelector getApplicationPath() {
		// For example, with both AIDs set this returns `applicationAID`; with neither set it
		// returns the MF.
		if (applicationAID != null) {
			return applicationAID;
		}
		return pkcs15AID != null ? pkcs15AID : CardFilePath.ROOT;
	}

	public Collection<Pkcs15CardHolderCertificateInfo> getCardHolderCertificateInfos() {
		// Returns a copy, so callers cannot change the internal list; the PIN and key getters
		// return the live lists instead.
		return new ArrayList<>(cardHolderCertificateInfos);
	}

	/**
	 * The certificates whose key allows non-repudiation (qualified signatures).
	 */
	@SuppressWarnings("rawtypes")
	public Collection getCardHolderCertificateInfosQes() {
		List<Pkcs15CardHolderCertificateInfo> result = new ArrayList<>();
		for (Pkcs15CardHolderCertificateInfo info : cardHolderCertificateInfos) {
			// A certificate's object identifier is also its private key's identifier, so the key's
			// usage flags are used; certificates without a matching key are left out.
			KeyUsageFlags flags = getPrivateKeyUsageFlags(info.getCertObjId());
			if (flags != null && flags.isNonRepudiation()) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * The certificates whose key signs (without non-repudiation).
	 */
	@SuppressWarnings("rawtypes")
	public Collection getCardHolderCertificateInfosSignature() {
		List<Pkcs15CardHolderCertificateInfo> result = new ArrayList<>();
		for (Pkcs15CardHolderCertificateInfo info : cardHolderCertificateInfos) {
			KeyUsageFlags flags = getPrivateKeyUsageFlags(info.getCertObjId());
			// A key flagged for sign or signRecover counts only when non-repudiation is not set;
			// keys with non-repudiation go to `getCardHolderCertificateInfosQes` instead.
			if (flags != null && (flags.isSign() || flags.isSignRecover()) && !flags.isNonRepudiation()) {
				result.add(info);
			}
		}
		return result;
	}

	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	public ObjectDirectory<AuthenticationObject> getP15AuthenticationObjectDirectory() {
		return p15AuthenticationObjectDirectory;
	}

	public ObjectDirectory<CertificateObject> getP15CertificateObjectDirectory() {
		return p15CertificateObjectDirectory;
	}

	public ObjectDirectoryFile getP15ObjectDirectoryFile() {
		return p15ObjectDirectoryFile;
	}

	public ObjectDirectory<PrivateKeyObject> getP15PrivateKeyObjectDirectory() {
		return p15PrivateKeyObjectDirectory;
	}

	public ObjectDirectory<PublicKeyObject> getP15PublicKeyObjectDirectory() {
		return p15PublicKeyObjectDirectory;
	}

	public CardInfo getP15TokenInfo() {
		return p15TokenInfo;
	}

	public List<IPinInfo> getPinInfos() {
		return pinInfos;
	}

	public List<IPrivateKeyInfo> getPrivateKeyInfos() {
		return privateKeyInfos;
	}

	/**
	 * The usage of the private key with identifier <code>id</code>, or <code>null</code>.
	 */
	public KeyUsageFlags getPrivateKeyUsageFlags(Identifier id) {
		// A null identifier, or one with no private key object, yields null.
		PrivateKeyObject key = id == null ? null : p15PrivateKeyObjectDirectory.getObject(id);
		return key == null ? null : key.getUsage();
	}

	/**
	 * Reads the structure from the card and derives PIN, key and certificate infos.
	 */
	public void initialize(ICardProduct product, ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication fs = product.createCardApplication(connection, IFileSystemApplication.class);
		// If `pkcs15AID` is null, this falls back to the application AID or the MF.
		CardFileSelector base = pkcs15AID != null ? pkcs15AID : getApplicationPath();
		// EF.TokenInfo is read outside the try, so its failure reaches the caller as the
		// `CardApplicationException` thrown by `getTokenInfo`.
		p15TokenInfo = PKCS15Tools.getTokenInfo(fs, resolve(base, EF_TOKENINFO));
		try {
			byte[] odf = fs.readBinaryCached(resolve(base, EF_ODF));
			p15ObjectDirectoryFile = new ObjectDirectoryFile(PKCS15Tools.parseObjects(odf));
			// If the ODF gives no path for a directory type, `readDirectory` returns an empty
			// directory.
			p15AuthenticationObjectDirectory = readDirectory(fs, base,
					p15ObjectDirectoryFile.getAuthenticationObjectsDirectoryPath(), AuthenticationObject.FACTORY);
			p15PrivateKeyObjectDirectory = readDirectory(fs, base,
					p15ObjectDirectoryFile.getPrivateKeyObjectsDirectoryPath(), PrivateKeyObject.FACTORY);
			p15PublicKeyObjectDirectory = readDirectory(fs, base,
					p15ObjectDirectoryFile.getPublicKeyObjectsDirectoryPath(), PublicKeyObject.FACTORY);
			p15CertificateObjectDirectory = readDirectory(fs, base,
					p15ObjectDirectoryFile.getCertificateObjectsDirectoryPath(), CertificateObject.FACTORY);
		} catch (IOException | RuntimeException e) {
			// IO errors and runtime failures while parsing are reported as one
			// `CardApplicationException` with the cause attached.
			throw CardApplicationException.create("PKCS#15 structure not readable", e); //$NON-NLS-1$
		}
		// This runs only after all four directories are loaded, because the infos cross-reference
		// keys, authentication objects and certificates.
		createInfos(base);
	}

	/**
	 * Derives PIN infos (authentication objects), private key infos and card holder
	 * certificate infos (certificates with a private key of the same identifier).
	 */
	protected void createInfos(CardFileSelector base) {
		// The lists are cleared first so that a repeated `initialize` does not add duplicates.
		pinInfos.clear();
		privateKeyInfos.clear();
		cardHolderCertificateInfos.clear();
		for (AuthenticationObject auth : p15AuthenticationObjectDirectory.getObjects()) {
			int reference = auth.getPinReference();
			// Only the low byte of the reference is used; e.g. reference 0x81 gives "PIN.@81" and
			// reference 1 gives "PIN.@01".
			String id = "PIN.@" + String.format("%02X", reference & 0xff); //$NON-NLS-1$ //$NON-NLS-2$
			// A PIN with its own path lives in that directory, resolved against the base;
			// otherwise it lives in the base directory.
			CardFileSelector directory = auth.getPath() != null ? base.resolve(auth.getPath().toCardFileSelector())
					: base;
			PinInfo pinInfo = new PinInfo(id, reference, createCodec(auth), directory);
			// The label falls back to the generated id when the object has none.
			pinInfo.setLabel(auth.getLabel() != null ? auth.getLabel() : id);
			// unblocking PINs (PUKs) cannot be changed by the user
			pinInfo.setFixed(auth.isPinFlag(2) || auth.isPinFlag(6));
			pinInfos.add(pinInfo);
		}
		for (PrivateKeyObject key : p15PrivateKeyObjectDirectory.getObjects()) {
			// The key info id is the hex form of the key identifier, which lets certificates find
			// it with `lookupPrivateKeyInfo`.
			privateKeyInfos.add(new PrivateKeyInfo(hex(key.getIdentifier()), keyDirectory(base, key),
					key.getKeyReference(), key.isEC() ? "ECDSA" : "RSA", new ArrayList<IMechanism>())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (CertificateObject certificate : p15CertificateObjectDirectory.getObjects()) {
			Identifier id = certificate.getIdentifier();
			PrivateKeyObject key = id == null ? null : p15PrivateKeyObjectDirectory.getObject(id);
			X509CertificateAttributes attributes = certificate.getX509CertificateAttributes();
			Path path = attributes == null ? null : attributes.getPath();
			// Certificates without a private key of the same identifier, or without a file path,
			// are not card holder certificates and are skipped.
			if (key == null || path == null) {
				continue;
			}
			// Both lookups depend on `pinInfos` and `privateKeyInfos` having been filled by the
			// loops above.
			IPinInfo pinInfo = lookupPinInfo(key);
			IPrivateKeyInfo keyInfo = lookupPrivateKeyInfo(hex(id));
			// For example, identifier bytes 01 02 give the id "CERT.0102".
			cardHolderCertificateInfos.add(new Pkcs15CardHolderCertificateInfo("CERT." + hex(id), //$NON-NLS-1$
					base.resolve(path.toCardFileSelector()), key.getUsage().toCertificateUsage(), keyInfo, pinInfo,
					new ICardCertificateInfo[0], id));
		}
	}

	/**
	 * The codec for the PIN type, padding and lengths of an authentication object.
	 */
	protected IPinCodec createCodec(AuthenticationObject auth) {
		// The pad character is passed to the codec only when pin flag 5 is set; otherwise -1 is
		// passed.
		boolean needsPadding = auth.isPinFlag(5);
		int pad = needsPadding ? auth.getPadChar() : -1;
		int max = auth.getMaxLength();
		CommonPinCodec codec;
		// BCD and ISO 9564-1 types get their own codecs, and every other PIN type is handled as
		// ASCII.
		switch (auth.getPinType()) {
		case AuthenticationObject.PIN_TYPE_BCD:
			codec = new PinCodecBcd(pad, auth.getMinLength(), max);
			break;
		case AuthenticationObject.PIN_TYPE_ISO9564_1:
			codec = new PinCodecFormat2(pad, auth.getMinLength(), max);
			break;
		default:
			codec = new PinCodecAscii(pad, auth.getMinLength(), max);
		}
		// The block size follows the stored length only for padded PINs with a positive stored
		// length; e.g. a stored length of 8 sets a block size of 8.
		if (needsPadding && auth.getStoredLength() > 0) {
			codec.setBlockSize(auth.getStoredLength());
		}
		return codec;
	}

	/**
	 * Null yields null. Each byte becomes two upper-case hex digits, so {0x0A, 0xFF} gives "0AFF".
	 */
	private static String hex(Identifier id) {
		if (id == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : id.getByteValue()) {
			sb.append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Key references are valid in the directory holding the key file. A resolved key path of more
	 * than one element yields its parent, while a missing path, a one-element path or no parent
	 * yields the base.
	 */
	private CardFileSelector keyDirectory(CardFileSelector base, PrivateKeyObject key) {
		AbstractValueObjectHolder attributes = key.getKeyAttributes();
		Path path = attributes == null ? null : attributes.getPath();
		if (path == null) {
			return base;
		}
		CardFileSelector selector = base.resolve(path.toCardFileSelector());
		// the key path names the key file; the key reference is valid in its directory
		CardFileSelector parent = selector.getParent();
		return parent != null && selector.getFilePath().size() > 1 ? parent : base;
	}

	/**
	 * Matches the key's authId bytes against the identifiers of the authentication objects, then
	 * returns the PIN info with that object's reference. It returns null when the key has no
	 * authId or nothing matches.
	 */
	protected IPinInfo lookupPinInfo(PrivateKeyObject key) {
		Identifier authId = key.getCommonObjectAttributes() == null ? null
				: key.getCommonObjectAttributes().getAuthId();
		if (authId == null) {
			return null;
		}
		for (AuthenticationObject auth : p15AuthenticationObjectDirectory.getObjects()) {
			Identifier id = auth.getIdentifier();
			if (id != null && Arrays.equals(id.getByteValue(), authId.getByteValue())) {
				for (IPinInfo pinInfo : pinInfos) {
					if (pinInfo.getReference() == auth.getPinReference()) {
						return pinInfo;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A linear search by id string; a null id never matches.
	 */
	protected IPrivateKeyInfo lookupPrivateKeyInfo(String id) {
		for (IPrivateKeyInfo info : privateKeyInfos) {
			if (id != null && id.equals(info.getId())) {
				return info;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Pkcs15Object> ObjectDirectory<T> readDirectory(IFileSystemApplication fs,
			CardFileSelector base, CardFileSelector path, Pkcs15Object.Factory<? extends T> factory)
			throws CardApplicationException, IOException {
		// An empty directory built here has no file selector.
		if (path == null) {
			return new ObjectDirectory<>();
		}
		CardFileSelector selector = base.resolve(path);
		byte[] data = fs.readBinaryCached(selector);
		List<T> objects = new ArrayList<>();
		for (ASN1Primitive primitive : PKCS15Tools.parseObjects(data)) {
			try {
				// The factory throws `IllegalArgumentException` for unsupported object types;
				// skipping such an object keeps the rest of the directory readable.
				objects.add(factory.create(primitive));
			} catch (IllegalArgumentException e) {
				// objects of unsupported types are left out
			}
		}
		return new ObjectDirectory<T>(selector, objects);
	}

	private static CardFileSelector resolve(CardFileSelector base, String fileId) {
		// A file-name base (an AID) is combined with the file id into a named path instead of
		// being resolved as a path.
		if (base instanceof CardFileName) {
			return new CardNamedPath((CardFileName) base, new CardFilePath(fileId));
		}
		return base.resolve(new CardFilePath(fileId));
	}

	public void setApplicationAID(CardFileSelector applicationAID) {
		this.applicationAID = applicationAID;
	}

	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	public void setPKCS15AID(CardFileSelector pkcs15AID) {
		this.pkcs15AID = pkcs15AID;
	}

	@Override
	public String toString() {
		// Only token info and the ODF are printed, not the directories or the derived infos.
		PrettyPrinter pp = new PrettyPrinter();
		pp.appendMember("tokenInfo", p15TokenInfo, null); //$NON-NLS-1$
		pp.appendMember("odf", p15ObjectDirectoryFile, null); //$NON-NLS-1$
		return pp.toString();
	}
}
