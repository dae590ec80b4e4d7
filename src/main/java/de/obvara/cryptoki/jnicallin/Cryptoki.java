/*
 * Exposes the Cryptoki (PKCS #11) function set as Java methods that a native caller invokes with
 * integer handles and raw memory addresses, and forwards each call to a configured ICryptoki
 * implementation. Every call takes the same path: handles are resolved to session, slot or object
 * instances through IdBasedObject, input structures and byte buffers are read from native memory,
 * the api method runs, and out-values are written back to the given addresses before the api's int
 * return code is returned unchanged. basicInit must run before any of these calls because it
 * creates the shared api field. It also installs process-wide reporter, password,
 * security-provider, keystore and card-product registrations. Methods with variable-length output
 * share the createIntValueHolder and createByteArray pair, which turns a zero output address into
 * a size query.
 */
package de.obvara.cryptoki.jnicallin;

import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.cryptoki.api.IIdBasedObject;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;
import de.obvara.cryptoki.common.IdBasedObject;
import de.obvara.cryptoki.type.Attribute;
import de.obvara.cryptoki.type.Info;
import de.obvara.cryptoki.type.InitializeArgs;
import de.obvara.cryptoki.type.Mechanism;
import de.obvara.cryptoki.type.MechanismInfo;
import de.obvara.cryptoki.type.SessionInfo;
import de.obvara.cryptoki.type.SlotInfo;
import de.obvara.cryptoki.type.TokenInfo;
import de.obvara.cryptoki.ui.swt.SWTCryptokiPasswordProvider;
import de.obvara.cryptoki.ui.swt.SWTCryptokiReporter;
import de.obvara.jnicallin.CommonApplicationContext;
import de.obvara.jnicallin.IExecutionParameters;
import de.obvara.jnicallin.JniCallinException;
import de.obvara.nativec.api.IValueHolder;
import de.obvara.nativec.api.NativeTools;
import de.obvara.nativec.api.ObjectValueHolder;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.DefaultKeyStoreFactory;
import de.obvara.security.privatekey.PrivateKeyProvider;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.CharacterTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Cryptoki extends CommonApplicationContext {

	/**
	 * Tag name searched for by getConfigurationCryptoki; only the first matching element anywhere
	 * in the configuration is used.
	 */
	public static final String CFG_CRYPTOKI = "cryptoki";

	/**
	 * Attribute naming the ICryptoki implementation class that createCryptoki instantiates.
	 */
	public static final String INIT_ATTR_CLASS = "class";

	/**
	 * Attribute holding the keystore file path; a relative path is resolved against the base
	 * directory in loadKeyStore.
	 */
	public static final String INIT_ATTR_KEYSTORE = "keystore";

	/**
	 * Attribute holding the keystore password; loadKeyStore reads it only when the keystore
	 * attribute is set.
	 */
	public static final String INIT_ATTR_PASSWORD = "password";

	/**
	 * Attribute naming the card info resource that loadCardProducts hands to a
	 * CiCardProductFactory.
	 */
	public static final String INIT_ATTR_CARDINFOFILE = "cardInfoFile";

	private static final ILogger Log = LogTools.getLogger("de.obvara.cryptoki");

	/**
	 * Builds the Java-side output buffer for a native out-parameter: a zero address yields null,
	 * so the api sees a length query rather than a buffer. Otherwise it returns a fresh
	 * zero-filled array of the requested size, which the caller copies back to p after the api
	 * call. For example, p = 0 gives null, while a non-zero p with size 256 gives new byte[256].
	 */
	protected static byte[] createByteArray(long p, int size) {
		if (p == 0) {
			return null;
		}
		return new byte[size];
	}

	/**
	 * Companion to createByteArray that supplies the in/out length. When the buffer address p is
	 * 0, pSize is not read and the holder starts at 0. Otherwise the holder is read from the C
	 * long at pSize, so its value is the caller's buffer capacity. The api overwrites it with the
	 * produced or required length, which each caller then writes back to pSize.
	 */
	protected static IValueHolder<Number> createIntValueHolder(long p, long pSize) {
		if (p == 0) {
			return new ObjectValueHolder<>(0);
		}
		return NativeTools.fromNativeCLongHolder(pSize);
	}

	/**
	 * getElementsByTagName searches all descendants of the root, not only its direct children, so
	 * the first "cryptoki" element in document order wins. Null results for a missing
	 * configuration and for an absent element are treated alike by all three loaders. Each loader
	 * calls this again and repeats the search.
	 */
	public static Element getConfigurationCryptoki(IExecutionParameters parameters) throws JniCallinException {
		Element root = parameters.getConfiguration();
		if (root == null) {
			return null;
		}
		NodeList list = root.getElementsByTagName(Cryptoki.CFG_CRYPTOKI);
		if (list != null && list.getLength() > 0) {
			return (Element) list.item(0);
		}
		return null;
	}

	/**
	 * The single implementation every public bridge method delegates to. It is assigned once in
	 * basicInit, and none of the bridge methods check it before use.
	 */
	private ICryptoki api;

	/**
	 * The order of steps matters: the UI reporter, the password provider and the BouncyCastle
	 * provider are installed first, so they already exist when the configured cryptoki is
	 * constructed. The cryptoki is created before the keystore and card products are registered,
	 * so its construction cannot depend on them. They are in place before any bridge call reaches
	 * it.
	 */
	@Override
	protected void basicInit() throws JniCallinException {
		super.basicInit();
		Reporter.set(new SWTCryptokiReporter());
		PasswordProvider.set(new SWTCryptokiPasswordProvider());
		// the certificates of the token objects name their algorithms through BouncyCastle; it is
		// added last, so keystores stay the JDK's (which check the PIN as key password)
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// A failure to create the configured class propagates as JniCallinException, and the
		// keystore and card products are then not loaded.
		api = createCryptoki();
		loadKeyStore();
		loadCardProducts();
	}

	/**
	 * Registers a card product factory for the card info file (a resource) the "cryptoki"
	 * configuration names in its "cardInfoFile" attribute, as the stage declares it, so a
	 * smartcard cryptoki finds the products of its cards. Nothing without the attribute.
	 */
	protected void loadCardProducts() throws JniCallinException {
		Element cfg = Cryptoki.getConfigurationCryptoki(getExecutionParameters());
		// An attribute present but empty is treated like an absent one.
		if (cfg == null || StringTools.isEmpty(cfg.getAttribute(Cryptoki.INIT_ATTR_CARDINFOFILE))) {
			return;
		}
		CiCardProductFactory factory = new CiCardProductFactory();
		factory.setCardInfoFile(cfg.getAttribute(Cryptoki.INIT_ATTR_CARDINFOFILE));
		// The factory goes into the shared outlet returned by CardProductOutlet.get(), so it is
		// visible to every user of that outlet and not only to this context.
		CardProductOutlet.get().registerCardProductFactory(factory);
	}

	/**
	 * Loads the keystore the "cryptoki" configuration names in its "keystore" attribute (relative
	 * to the base directory), opened with its "password", and registers it as a certificate and
	 * private key provider, so a keystore cryptoki finds its certificates and keys. Nothing
	 * without the attribute.
	 */
	protected void loadKeyStore() throws JniCallinException {
		Element cfg = Cryptoki.getConfigurationCryptoki(getExecutionParameters());
		// An empty keystore attribute skips loading, just like a missing one.
		if (cfg == null || StringTools.isEmpty(cfg.getAttribute(Cryptoki.INIT_ATTR_KEYSTORE))) {
			return;
		}
		File file = new File(cfg.getAttribute(Cryptoki.INIT_ATTR_KEYSTORE));
		// Without a base directory the relative path stays as given and is resolved by
		// java.io.File against the process working directory. For example, "keys/store.p12" with
		// base dir "conf" becomes "conf/keys/store.p12".
		if (!file.isAbsolute() && getBaseDir() != null) {
			file = new File(getBaseDir(), file.getPath());
		}
		// Both creating and loading the keystore can fail. The error is logged and rethrown, so
		// basicInit aborts rather than continuing without keys.
		try {
			CommonKeyStore keyStore = new DefaultKeyStoreFactory().create(file);
			keyStore.load(Secret.hide(cfg.getAttribute(Cryptoki.INIT_ATTR_PASSWORD).toCharArray()));
			// The same keystore instance serves as both the certificate source and the private key
			// source.
			CertificateProviderRegistry.get().registerCertificateProvider(keyStore);
			PrivateKeyProvider.set(keyStore);
		} catch (IOException | KeyStoreException e) {
			Cryptoki.Log.log(Level.SEVERE, "can't load keystore '" + file + "'", e);
			throw new JniCallinException(e);
		}
	}

	/**
	 * IdBasedObject.get maps the native integer handle to the Java session registered under that
	 * id. Every session, slot and object parameter below is resolved the same way before the api
	 * call.
	 */
	public int cancelFunction(int hSession) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		return api.cancelFunction(session);
	}

	public int closeAllSessions(int hSlot) {
		ISlot slot = IdBasedObject.get(ISlot.class, hSlot);
		return api.closeAllSessions(slot);
	}

	public int closeSession(int hSession) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		return api.closeSession(session);
	}

	/**
	 * The template is read as count attributes starting at pTemplate. The new object's handle is
	 * written to pNewObject after the call whatever the return code, so the holder's null start
	 * value is what gets written when the api sets nothing.
	 */
	public int copyObject(int hSession, int hObject, long pTemplate, int count, long pNewObject) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IObject orgObject = IdBasedObject.get(IObject.class, hObject);
		Attribute[] template = Attribute.fromNative(pTemplate, count);
		IValueHolder<IObject> holder = new ObjectValueHolder<>(null);
		int rc = api.copyObject(session, orgObject, template, holder);
		IdBasedObject.toNative(pNewObject, holder.get());
		return rc;
	}

	/**
	 * Create an {@link ICryptoki} instance from the "cryptoki" configuration
	 * element.
	 * <p>
	 * The implementation class is taken from the "class" attribute of that
	 * element. Without it, the default cryptoki is used.
	 *
	 * @return The configured {@link ICryptoki} instance.
	 * @throws JniCallinException if the configured class can't be created
	 */
	protected ICryptoki createCryptoki() throws JniCallinException {
		Element cfg = Cryptoki.getConfigurationCryptoki(getExecutionParameters());
		if (cfg == null || StringTools.isEmpty(cfg.getAttribute(Cryptoki.INIT_ATTR_CLASS))) {
			return createDefaultCryptoki();
		}
		try {
			return ElementTools.createObject(new ElementElementAdapter(cfg), Cryptoki.INIT_ATTR_CLASS,
					ICryptoki.class, this, Args.create());
		} catch (ObjectCreationException e) {
			Cryptoki.Log.log(Level.SEVERE, "can't load cryptoki", e);
			throw new JniCallinException(e);
		}
	}

	/**
	 * Create a default {@link ICryptoki} instance.
	 * <p>
	 * Override in order to configure a default cryptoki implementation that will
	 * work even without configuration.
	 */
	protected ICryptoki createDefaultCryptoki() {
		Cryptoki.Log.log(Level.INFO, "create default cryptoki");
		return null;
	}

	/**
	 * The spec parameter is used as the attribute count of the template, exactly as count is in
	 * copyObject.
	 */
	public int createObject(int hSession, long pTemplate, int spec, long pObject) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Attribute[] attributes = Attribute.fromNative(pTemplate, spec);
		IValueHolder<IObject> holder = new ObjectValueHolder<>(null);
		int rc = api.createObject(session, attributes, holder);
		IdBasedObject.toNative(pObject, holder.get());
		return rc;
	}

	/**
	 * Two-call pattern shared by all variable-length outputs. First call with pData = 0: the
	 * holder starts at 0, data is null, the api reports the needed length (say 128), and 128 is
	 * written to *pulDataLen. Second call with a buffer and *pulDataLen = 128: data becomes new
	 * byte[128], the api fills it, the array is copied to pData, and the final length from the
	 * holder is written back.
	 */
	public int decrypt(int hSession, long pEncryptedData, int usEncryptedDataLen, long pData, long pulDataLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] encrypted = NativeTools.fromNativeByteArray(pEncryptedData, usEncryptedDataLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pData, pulDataLen);
		byte[] data = createByteArray(pData, lengthHolder.get().intValue());
		int rc = api.decrypt(session, encrypted, data, lengthHolder);
		// Both write-backs run regardless of rc, so on failure the caller still receives the
		// buffer and length as the api left them.
		NativeTools.toNativeByteArray(pData, data);
		NativeTools.toNativeCLong(pulDataLen, lengthHolder);
		return rc;
	}

	/**
	 * Same length-query and copy-back handling as decrypt, for the combined decrypt-and-digest
	 * update step.
	 */
	public int decryptDigestUpdate(int hSession, long pEncryptedPart, int ulEncryptedPartLen, long pPart,
			long pulPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] encrypted = NativeTools.fromNativeByteArray(pEncryptedPart, ulEncryptedPartLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pPart, pulPartLen);
		byte[] data = createByteArray(pPart, lengthHolder.get().intValue());
		int rc = api.decryptDigestUpdate(session, encrypted, data, lengthHolder);
		NativeTools.toNativeByteArray(pPart, data);
		NativeTools.toNativeCLong(pulPartLen, lengthHolder);
		return rc;
	}

	/**
	 * No input data here; only the output buffer and its length go through the length-query
	 * pattern.
	 */
	public int decryptFinal(int hSession, long pLastPart, long pulLastPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pLastPart, pulLastPartLen);
		byte[] data = createByteArray(pLastPart, lengthHolder.get().intValue());
		int rc = api.decryptFinal(session, data, lengthHolder);
		NativeTools.toNativeByteArray(pLastPart, data);
		NativeTools.toNativeCLong(pulLastPartLen, lengthHolder);
		return rc;
	}

	/**
	 * The mechanism structure is read from pMechanism. The key handle is resolved like a session
	 * handle, through IdBasedObject.
	 */
	public int decryptInit(int hSession, long pMechanism, int hKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		return api.decryptInit(session, mechanism, key);
	}

	/**
	 * Identical to decrypt apart from the api method; the length holder carries the part buffer's
	 * capacity in and the produced length out.
	 */
	public int decryptUpdate(int hSession, long pEncryptedPart, int ulEncryptedPartLen, long pPart, long pulPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] encrypted = NativeTools.fromNativeByteArray(pEncryptedPart, ulEncryptedPartLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pPart, pulPartLen);
		byte[] data = createByteArray(pPart, lengthHolder.get().intValue());
		int rc = api.decryptUpdate(session, encrypted, data, lengthHolder);
		NativeTools.toNativeByteArray(pPart, data);
		NativeTools.toNativeCLong(pulPartLen, lengthHolder);
		return rc;
	}

	/**
	 * Same buffer handling as decryptUpdate for the combined decrypt-and-verify step.
	 */
	public int decryptVerifyUpdate(int hSession, long pEncryptedPart, int ulEncryptedPartLen, long pPart,
			long pulPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] encrypted = NativeTools.fromNativeByteArray(pEncryptedPart, ulEncryptedPartLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pPart, pulPartLen);
		byte[] data = createByteArray(pPart, lengthHolder.get().intValue());
		int rc = api.decryptVerifyUpdate(session, encrypted, data, lengthHolder);
		NativeTools.toNativeByteArray(pPart, data);
		NativeTools.toNativeCLong(pulPartLen, lengthHolder);
		return rc;
	}

	/**
	 * Combines mechanism, base key and template; the derived key's handle goes to pHandle after
	 * the call regardless of rc.
	 */
	public int deriveKey(int hSession, long pMechanism, int hKey, long pTemplate, int count, long pHandle) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		Attribute[] template = Attribute.fromNative(pTemplate, count);
		IValueHolder<IObject> holder = new ObjectValueHolder<>(null);
		int rc = api.deriveKey(session, mechanism, key, template, holder);
		IdBasedObject.toNative(pHandle, holder.get());
		return rc;
	}

	/**
	 * Only the return code reports the result; nothing is written to native memory.
	 */
	public int destroyObject(int hSession, int hObject) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IObject object = IdBasedObject.get(IObject.class, hObject);
		return api.destroyObject(session, object);
	}

	/**
	 * Single-part digest: the input is copied in whole, and the digest output uses the
	 * length-query pattern of createIntValueHolder and createByteArray.
	 */
	public int digest(int hSession, long pData, int usDataLen, long pDigest, long pulDigestLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pData, usDataLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pDigest, pulDigestLen);
		byte[] digest = createByteArray(pDigest, lengthHolder.get().intValue());
		int rc = api.digest(session, data, digest, lengthHolder);
		NativeTools.toNativeByteArray(pDigest, digest);
		NativeTools.toNativeCLong(pulDigestLen, lengthHolder);
		return rc;
	}

	/**
	 * The input part is read in full, while the encrypted output follows the same size-query rules
	 * as encrypt.
	 */
	public int digestEncryptUpdate(int hSession, long pPart, int ulPartLen, long pEncryptedPart, long pulEncryptedPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pPart, ulPartLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pEncryptedPart, pulEncryptedPartLen);
		byte[] encrypted = createByteArray(pEncryptedPart, lengthHolder.get().intValue());
		int rc = api.digestEncryptUpdate(session, data, encrypted, lengthHolder);
		NativeTools.toNativeByteArray(pEncryptedPart, encrypted);
		NativeTools.toNativeCLong(pulEncryptedPartLen, lengthHolder);
		return rc;
	}

	/**
	 * As with decryptFinal, only the output side exists, so a zero pDigest returns just the needed
	 * length.
	 */
	public int digestFinal(int hSession, long pDigest, long pulDigestLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pDigest, pulDigestLen);
		byte[] digest = createByteArray(pDigest, lengthHolder.get().intValue());
		int rc = api.digestFinal(session, digest, lengthHolder);
		NativeTools.toNativeByteArray(pDigest, digest);
		NativeTools.toNativeCLong(pulDigestLen, lengthHolder);
		return rc;
	}

	public int digestInit(int hSession, long pMechanism) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		return api.digestInit(session, mechanism);
	}

	/**
	 * The key object is resolved from its handle; its value is passed to the api for digesting,
	 * and no data crosses the native boundary.
	 */
	public int digestKey(int hSession, int hKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		return api.digestKey(session, key);
	}

	/**
	 * Input-only update: nothing is written back, and the caller learns the outcome only from the
	 * return code.
	 */
	public int digestUpdate(int hSession, long pPart, int ulPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pPart, ulPartLen);
		return api.digestUpdate(session, data);
	}

	/**
	 * Same two-call length handling as decrypt, with plaintext in and ciphertext out.
	 */
	public int encrypt(int hSession, long pData, int ulDataLen, long pEncryptedData, long pulEncryptedDataLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pData, ulDataLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pEncryptedData, pulEncryptedDataLen);
		byte[] encrypted = createByteArray(pEncryptedData, lengthHolder.get().intValue());
		int rc = api.encrypt(session, data, encrypted, lengthHolder);
		NativeTools.toNativeByteArray(pEncryptedData, encrypted);
		NativeTools.toNativeCLong(pulEncryptedDataLen, lengthHolder);
		return rc;
	}

	/**
	 * The final ciphertext block uses the length-query pattern; no input data is read.
	 */
	public int encryptFinal(int hSession, long pEncryptedData, long pulEncryptedDataLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pEncryptedData, pulEncryptedDataLen);
		byte[] encrypted = createByteArray(pEncryptedData, lengthHolder.get().intValue());
		int rc = api.encryptFinal(session, encrypted, lengthHolder);
		NativeTools.toNativeByteArray(pEncryptedData, encrypted);
		NativeTools.toNativeCLong(pulEncryptedDataLen, lengthHolder);
		return rc;
	}

	/**
	 * Mirrors decryptInit: the mechanism is read from native memory and the key resolved from its
	 * handle.
	 */
	public int encryptInit(int hSession, long pMechanism, int hKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		return api.encryptInit(session, mechanism, key);
	}

	/**
	 * Multi-part encryption step; the holder carries the capacity in and the produced length out,
	 * as in encrypt.
	 */
	public int encryptUpdate(int hSession, long pPart, int ulPartLen, long pEncryptedPart, long pulEncryptedPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pPart, ulPartLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pEncryptedPart, pulEncryptedPartLen);
		byte[] encrypted = createByteArray(pEncryptedPart, lengthHolder.get().intValue());
		int rc = api.encryptUpdate(session, data, encrypted, lengthHolder);
		NativeTools.toNativeByteArray(pEncryptedPart, encrypted);
		NativeTools.toNativeCLong(pulEncryptedPartLen, lengthHolder);
		return rc;
	}

	/**
	 * pReserved is not forwarded; the api always receives null. Because this takes a long
	 * parameter it overloads, not overrides, Object.finalize(), so garbage collection never calls
	 * it.
	 */
	public int finalize(long pReserved) {
		return api.finalize(null);
	}

	/**
	 * The result array has usMaxObjectCount slots and the count holder starts at 0. If the api
	 * finds 3 objects with a maximum of 10, 3 is written to *pulObjectCount. The whole array,
	 * including the seven slots that stay null, is handed to IdBasedObject.toNative.
	 */
	public int findObjects(int hSession, long pObjects, int usMaxObjectCount, long pulObjectCount) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IObject[] objects = new IObject[usMaxObjectCount];
		ObjectValueHolder<Number> lengthHolder = new ObjectValueHolder<>(0);
		int rc = api.findObjects(session, objects, lengthHolder);
		IdBasedObject.toNative(pObjects, objects);
		NativeTools.toNativeCLong(pulObjectCount, lengthHolder);
		return rc;
	}

	public int findObjectsFinal(int hSession) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		return api.findObjectsFinal(session);
	}

	/**
	 * The search template is converted once here; the matching state lives in the api's session,
	 * so findObjects and findObjectsFinal rely on this call coming first.
	 */
	public int findObjectsInit(int hSession, long pTemplate, int count) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Attribute[] template = Attribute.fromNative(pTemplate, count);
		return api.findObjectsInit(session, template);
	}

	/**
	 * The holder starts null and the generated key's handle is written to pHandle even when rc
	 * reports failure.
	 */
	public int generateKey(int hSession, long pMechanism, long pTemplate, int count, long pHandle) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		Attribute[] template = Attribute.fromNative(pTemplate, count);
		IValueHolder<IObject> holder = new ObjectValueHolder<>(null);
		int rc = api.generateKey(session, mechanism, template, holder);
		IdBasedObject.toNative(pHandle, holder.get());
		return rc;
	}

	/**
	 * Each template is read with its own count. Both key handles are written back after the call
	 * whatever the return code.
	 */
	public int generateKeyPair(int hSession, long pMechanism, long pPublicKeyTemplate, int ulPublicKeyAttributeCount,
			long pPrivateKeyTemplate, int ulPrivateKeyAttributeCount, long phPublicKey, long phPrivateKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		Attribute[] publicKeyTemplate = Attribute.fromNative(pPublicKeyTemplate, ulPublicKeyAttributeCount);
		Attribute[] privateKeyTemplate = Attribute.fromNative(pPrivateKeyTemplate, ulPrivateKeyAttributeCount);
		IValueHolder<IObject> publicKey = new ObjectValueHolder<>(null);
		IValueHolder<IObject> privateKey = new ObjectValueHolder<>(null);
		int rc = api.generateKeyPair(session, mechanism, publicKeyTemplate, privateKeyTemplate, publicKey, privateKey);
		IdBasedObject.toNative(phPublicKey, publicKey.get());
		IdBasedObject.toNative(phPrivateKey, privateKey.get());
		return rc;
	}

	/**
	 * No length out-parameter: the array is sized exactly ulRandomLen, filled by the api, then
	 * copied to pRandomData. A negative length makes the array allocation throw
	 * NegativeArraySizeException before the api is called.
	 */
	public int generateRandom(int hSession, long pRandomData, int ulRandomLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = new byte[ulRandomLen];
		int rc = api.generateRandom(session, data);
		NativeTools.toNativeByteArray(pRandomData, data);
		return rc;
	}

	/**
	 * The api fills values into the same Attribute objects, which are written back over the
	 * caller's template at pTemplate, so results appear in place.
	 */
	public int getAttributeValue(int hSession, int hObject, long pTemplate, int ulCount) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IObject object = IdBasedObject.get(IObject.class, hObject);
		Attribute[] attributes = Attribute.fromNative(pTemplate, ulCount);
		int rc = api.getAttributeValue(session, object, attributes);
		Attribute.toNative(pTemplate, attributes);
		return rc;
	}

	public int getFunctionList(long phFunctionList) {
		return 0;
	}

	public int getFunctionStatus(int hSession) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		return api.getFunctionStatus(session);
	}

	/**
	 * A fresh Info is filled by the api and copied to pInfo even when rc is non-zero.
	 */
	public int getInfo(long pInfo) {
		Info info = new Info();
		int rc = api.getInfo(info);
		Info.toNative(pInfo, info);
		return rc;
	}

	/**
	 * The mechanism type is passed through as the raw integer, not converted into a Mechanism.
	 */
	public int getMechanismInfo(int hSlot, int type, long pInfo) {
		ISlot slot = IdBasedObject.get(ISlot.class, hSlot);
		MechanismInfo info = new MechanismInfo();
		int rc = api.getMechanismInfo(slot, type, info);
		MechanismInfo.toNative(pInfo, info);
		return rc;
	}

	/**
	 * Size query: with pMechanisList = 0 the list stays null and the count starts at 0, so the api
	 * only reports how many mechanisms exist (say 12). A later call with *pulCount = 12 allocates
	 * int[12] for the api to fill. Unlike the byte-buffer methods, results are written back only
	 * when rc is 0.
	 */
	public int getMechanismList(int hSlot, long pMechanisList, long pulCount) {
		ISlot slot = IdBasedObject.get(ISlot.class, hSlot);
		int[] list = null;
		IValueHolder<Number> count = null;
		if (pMechanisList != 0) {
			count = NativeTools.fromNativeCLongHolder(pulCount);
			list = new int[count.get().intValue()];
		} else {
			count = new ObjectValueHolder<>(0);
		}
		int rc = api.getMechanismList(slot, list, count);
		if (rc == 0) {
			NativeTools.toNativeCLong(pMechanisList, list);
			NativeTools.toNativeCLong(pulCount, count);
		}
		return rc;
	}

	/**
	 * The size holder starts at 0 and is written to pulSize after the call regardless of rc.
	 */
	public int getObjectSize(int hSession, int hObject, long pulSize) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IObject object = IdBasedObject.get(IObject.class, hObject);
		ObjectValueHolder<Number> size = new ObjectValueHolder<>(0);
		int rc = api.getObjectSize(session, object, size);
		NativeTools.toNativeCLong(pulSize, size);
		return rc;
	}

	/**
	 * The operation state is opaque bytes and follows the same length-query pattern as decrypt.
	 */
	public int getOperationState(int hSession, long pOperationState, long pulOperationStateLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pOperationState, pulOperationStateLen);
		byte[] data = createByteArray(pOperationState, lengthHolder.get().intValue());
		int rc = api.getOperationState(session, data, lengthHolder);
		NativeTools.toNativeByteArray(pOperationState, data);
		NativeTools.toNativeCLong(pulOperationStateLen, lengthHolder);
		return rc;
	}

	/**
	 * The api fills a fresh SessionInfo, which is copied to pInfo unconditionally.
	 */
	public int getSessionInfo(int hSession, long pInfo) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		SessionInfo info = new SessionInfo();
		int rc = api.getSessionInfo(session, info);
		SessionInfo.toNative(pInfo, info);
		return rc;
	}

	/**
	 * Like getSessionInfo, but the handle is resolved as a slot.
	 */
	public int getSlotInfo(int hSlot, long pInfo) {
		ISlot slot = IdBasedObject.get(ISlot.class, hSlot);
		SlotInfo info = new SlotInfo();
		int rc = api.getSlotInfo(slot, info);
		SlotInfo.toNative(pInfo, info);
		return rc;
	}

	/**
	 * Same two-call pattern as getMechanismList. The slots are returned as handles through
	 * IdBasedObject.toNative, and only when rc is 0.
	 */
	public int getSlotList(boolean tokenPresent, long pSlotList, long pulCount) {
		ISlot[] slots = null;
		IValueHolder<Number> count = null;
		if (pSlotList != 0) {
			count = NativeTools.fromNativeCLongHolder(pulCount);
			slots = new ISlot[count.get().intValue()];
		} else {
			count = new ObjectValueHolder<>(0);
		}
		int rc = api.getSlotList(tokenPresent, slots, count);
		if (rc == 0) {
			IdBasedObject.toNative(pSlotList, slots);
			NativeTools.toNativeCLong(pulCount, count);
		}
		return rc;
	}

	/**
	 * Resolves the slot handle and copies the filled TokenInfo to pInfo whatever the return code.
	 */
	public int getTokenInfo(int hSlot, long pInfo) {
		ISlot slot = IdBasedObject.get(ISlot.class, hSlot);
		TokenInfo info = new TokenInfo();
		int rc = api.getTokenInfo(slot, info);
		TokenInfo.toNative(pInfo, info);
		return rc;
	}

	/**
	 * The native initialisation arguments are converted by InitializeArgs.fromNative before being
	 * handed on.
	 */
	public int initialize(long pInitArgs) {
		InitializeArgs initArgs = InitializeArgs.fromNative(pInitArgs);
		return api.initialize(initArgs);
	}

	/**
	 * The PIN bytes are decoded as UTF-8 into chars, so a multi-byte character counts as several
	 * bytes in ulPinLen.
	 */
	public int initPin(int hSession, long pPin, int ulPinLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] pin = NativeTools.fromNativeByteArray(pPin, ulPinLen);
		char[] chars = CharacterTools.toCharArrayUTF8(pin);
		return api.initPin(session, chars);
	}

	/**
	 * The PIN is decoded as UTF-8 as in initPin, and the label is read as a fixed 32-byte field.
	 */
	public int initToken(int hSlot, long pPin, int ulPinLen, long pLabel) {
		ISlot slot = IdBasedObject.get(ISlot.class, hSlot);
		byte[] pin = NativeTools.fromNativeByteArray(pPin, ulPinLen);
		char[] chars = CharacterTools.toCharArrayUTF8(pin);
		String label = NativeTools.fromNativeString(pLabel, 32);
		return api.initToken(slot, chars, label);
	}

	/**
	 * userType is passed through unchanged; the PIN is converted as in initPin.
	 */
	public int login(int hSession, int userType, long pPin, int ulPinLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] pin = NativeTools.fromNativeByteArray(pPin, ulPinLen);
		char[] chars = CharacterTools.toCharArrayUTF8(pin);
		return api.login(session, userType, chars);
	}

	public int logout(int hSession) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		return api.logout(session);
	}

	/**
	 * pApplication and pNotify are not forwarded; the api receives null for both. Only the new
	 * session's handle is written back to pHandle.
	 */
	public int openSession(int hSlot, int flags, long pApplication, long pNotify, long pHandle) {
		ISlot slot = IdBasedObject.get(ISlot.class, hSlot);
		IValueHolder<ISession> holder = new ObjectValueHolder<>(null);
		int rc = api.openSession(slot, flags, null, null, holder);
		IdBasedObject.toNative(pHandle, holder.get());
		return rc;
	}

	/**
	 * Input-only: the seed bytes are copied in, and the return code is the only result.
	 */
	public int seedRandom(int hSession, long pSeed, int ulSeedLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] seed = NativeTools.fromNativeByteArray(pSeed, ulSeedLen);
		return api.seedRandom(session, seed);

	}

	/**
	 * Unlike getAttributeValue, the template is only read; nothing is written back to pTemplate.
	 */
	public int setAttributeValue(int hSession, int hObject, long pTemplate, int ulCount) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IObject object = IdBasedObject.get(IObject.class, hObject);
		Attribute[] attributes = Attribute.fromNative(pTemplate, ulCount);
		return api.setAttributeValue(session, object, attributes);
	}

	/**
	 * The saved state bytes and both key handles are converted before the api restores the
	 * operation.
	 */
	public int setOperationState(int hSession, long pOperationState, int ulOperationStateLen, int hEncryptionKey,
			int hAuthenticationKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pOperationState, ulOperationStateLen);
		IObject encryptionKey = IdBasedObject.get(IObject.class, hEncryptionKey);
		IObject authenticationKey = IdBasedObject.get(IObject.class, hAuthenticationKey);
		return api.setOperationState(session, data, encryptionKey, authenticationKey);
	}

	/**
	 * The token flags are fetched through the session's slot. When that flag is set, neither PIN
	 * buffer is read and the api receives null for both.
	 */
	public int setPin(int hSession, long pOldPin, int ulOldLen, long pNewPin, int ulNewLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		char[] newChars = null;
		char[] oldChars = null;
		TokenInfo info = new TokenInfo();
		api.getTokenInfo(session.getSlot(), info);
		// PINs are only read when the token has no protected authentication path (0x100)
		if ((info.getFlags() & 0x100) == 0) {
			byte[] oldPin = NativeTools.fromNativeByteArray(pOldPin, ulOldLen);
			byte[] newPin = NativeTools.fromNativeByteArray(pNewPin, ulNewLen);
			newChars = CharacterTools.toCharArrayUTF8(newPin);
			oldChars = CharacterTools.toCharArrayUTF8(oldPin);
		}
		return api.setPin(session, oldChars, newChars);
	}

	/**
	 * Signature output uses the length-query pattern, so a zero pSignature returns only the needed
	 * signature length.
	 */
	public int sign(int hSession, long pData, int ulDataLen, long pSignature, long pulSignatureLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pData, ulDataLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pSignature, pulSignatureLen);
		byte[] signature = createByteArray(pSignature, lengthHolder.get().intValue());
		int rc = api.sign(session, data, signature, lengthHolder);
		NativeTools.toNativeByteArray(pSignature, signature);
		NativeTools.toNativeCLong(pulSignatureLen, lengthHolder);
		return rc;
	}

	/**
	 * Combined sign-and-encrypt update step; the buffer handling matches encryptUpdate.
	 */
	public int signEncryptUpdate(int hSession, long pPart, int ulPartLen, long pEncryptedPart,
			long pulEncryptedPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pPart, ulPartLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pEncryptedPart, pulEncryptedPartLen);
		byte[] encrypted = createByteArray(pEncryptedPart, lengthHolder.get().intValue());
		int rc = api.signEncryptUpdate(session, data, encrypted, lengthHolder);
		NativeTools.toNativeByteArray(pEncryptedPart, encrypted);
		NativeTools.toNativeCLong(pulEncryptedPartLen, lengthHolder);
		return rc;
	}

	/**
	 * Only the signature output exists; buffer and length are written back regardless of rc.
	 */
	public int signFinal(int hSession, long pSignature, long pulSignatureLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pSignature, pulSignatureLen);
		byte[] signature = createByteArray(pSignature, lengthHolder.get().intValue());
		int rc = api.signFinal(session, signature, lengthHolder);
		NativeTools.toNativeByteArray(pSignature, signature);
		NativeTools.toNativeCLong(pulSignatureLen, lengthHolder);
		return rc;
	}

	/**
	 * Reads the mechanism and resolves the key handle, as the other init methods do.
	 */
	public int signInit(int hSession, long pMechanism, int hKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		return api.signInit(session, mechanism, key);
	}

	/**
	 * Same buffer handling as sign, for signatures from which the data can be recovered.
	 */
	public int signRecover(int hSession, long pData, int ulDataLen, long pSignature, long pulSignatureLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pData, ulDataLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pSignature, pulSignatureLen);
		byte[] signature = createByteArray(pSignature, lengthHolder.get().intValue());
		int rc = api.signRecover(session, data, signature, lengthHolder);
		NativeTools.toNativeByteArray(pSignature, signature);
		NativeTools.toNativeCLong(pulSignatureLen, lengthHolder);
		return rc;
	}

	/**
	 * Prepares signRecover with a mechanism and key, converted as in signInit.
	 */
	public int signRecoverInit(int hSession, long pMechanism, int hKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		return api.signRecoverInit(session, mechanism, key);
	}

	/**
	 * Input-only update; the signature is produced later by signFinal.
	 */
	public int signUpdate(int hSession, long pPart, int ulPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pPart, ulPartLen);
		return api.signUpdate(session, data);
	}

	/**
	 * The wrapped key bytes, mechanism and template are all converted before the call. The
	 * unwrapped key's handle is written to pKey afterwards regardless of rc.
	 */
	public int unwrapKey(int hSession, long pMechanism, int hUnwrappingKey, long pWrappedKey, int ulWrappedKeyLen,
			long pTemplate, int ulAttributeCount, long pKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject unwrappingkey = IdBasedObject.get(IObject.class, hUnwrappingKey);
		byte[] wrappedKey = NativeTools.fromNativeByteArray(pWrappedKey, ulWrappedKeyLen);
		Attribute[] attributes = Attribute.fromNative(pTemplate, ulAttributeCount);
		IValueHolder<IObject> holder = new ObjectValueHolder<>(null);
		int rc = api.unwrapKey(session, mechanism, unwrappingkey, wrappedKey, attributes, holder);
		IdBasedObject.toNative(pKey, holder.get());
		return rc;
	}

	/**
	 * Both data and signature are inputs of known length, so no length holder is needed; validity
	 * is reported only through rc.
	 */
	public int verify(int hSession, long pData, int ulDataLen, long pSignature, int ulSignatureLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pData, ulDataLen);
		byte[] signature = NativeTools.fromNativeByteArray(pSignature, ulSignatureLen);
		return api.verify(session, data, signature);
	}

	/**
	 * The signature is the only input; the earlier verifyUpdate parts are held by the api's
	 * session.
	 */
	public int verifyFinal(int hSession, long pSignature, int ulSignatureLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] signature = NativeTools.fromNativeByteArray(pSignature, ulSignatureLen);
		return api.verifyFinal(session, signature);
	}

	/**
	 * Mirrors signInit, preparing the session for verify or verifyUpdate.
	 */
	public int verifyInit(int hSession, long pMechanism, int hKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		return api.verifyInit(session, mechanism, key);
	}

	/**
	 * The signature is the input, and the recovered data follows the length-query pattern of
	 * decrypt.
	 */
	public int verifyRecover(int hSession, long pSignature, int usSignatureLen, long pData, long pulDataLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] signature = NativeTools.fromNativeByteArray(pSignature, usSignatureLen);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pData, pulDataLen);
		byte[] data = createByteArray(pData, lengthHolder.get().intValue());
		int rc = api.verifyRecover(session, signature, data, lengthHolder);
		NativeTools.toNativeByteArray(pData, data);
		NativeTools.toNativeCLong(pulDataLen, lengthHolder);
		return rc;
	}

	/**
	 * Converts the mechanism and key for a later verifyRecover.
	 */
	public int verifyRecoverInit(int hSession, long pMechanism, int hKey) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		return api.verifyRecoverInit(session, mechanism, key);
	}

	/**
	 * Like signUpdate, input-only; the outcome comes from verifyFinal.
	 */
	public int verifyUpdate(int hSession, long pPart, int ulPartLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		byte[] data = NativeTools.fromNativeByteArray(pPart, ulPartLen);
		return api.verifyUpdate(session, data);
	}

	/**
	 * pReserved is not forwarded, and flags are passed through unchanged. The slot that raised the
	 * event is written to pSlot as a handle after the call.
	 */
	public int waitForSlotEvent(int flags, long pSlot, long pReserved) {
		IValueHolder<ISlot> slotHolder = new ObjectValueHolder<>(null);
		int rc = api.waitForSlotEvent(flags, slotHolder, null);
		IdBasedObject.toNative(pSlot, slotHolder.get());
		return rc;
	}

	/**
	 * The key being wrapped and the wrapping key are both resolved from handles. The wrapped bytes
	 * use the same length-query pattern as decrypt, so a zero pWrappedKey returns only the needed
	 * length.
	 */
	public int wrapKey(int hSession, long pMechanism, int hWrappingKey, int hKey, long pWrappedKey,
			long pulWrappedKeyLen) {
		ISession session = IdBasedObject.get(ISession.class, hSession);
		Mechanism mechanism = Mechanism.fromNative(pMechanism);
		IObject wrappingkey = IdBasedObject.get(IObject.class, hWrappingKey);
		IObject key = IdBasedObject.get(IObject.class, hKey);
		IValueHolder<Number> lengthHolder = createIntValueHolder(pWrappedKey, pulWrappedKeyLen);
		byte[] wrappendKey = createByteArray(pWrappedKey, lengthHolder.get().intValue());
		int rc = api.wrapKey(session, mechanism, wrappingkey, key, wrappendKey, lengthHolder);
		NativeTools.toNativeByteArray(pWrappedKey, wrappendKey);
		NativeTools.toNativeCLong(pulWrappedKeyLen, lengthHolder);
		return rc;
	}

}
