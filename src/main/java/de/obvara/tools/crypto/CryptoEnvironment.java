package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered cryptdec algorithm versions, by id, and the one new encryptions use.
 */
public class CryptoEnvironment {

	/**
	 * One instance for the whole program; the protected constructor still lets subclasses create
	 * others.
	 */
	private static final CryptoEnvironment INSTANCE = new CryptoEnvironment();

	/** The shared environment. */
	public static CryptoEnvironment get() {
		return INSTANCE;
	}

	/**
	 * A concurrent map and a volatile default let registration and lookup happen on different
	 * threads. A ConcurrentHashMap rejects a null id.
	 */
	private final Map<String, ICryptdecFactory> factories = new ConcurrentHashMap<>();

	private volatile ICryptdecFactory defaultEncrypt;

	protected CryptoEnvironment() {
	}

	/** A cryptdec of the version <code>id</code>, null if that version is not registered. */
	public ICryptdec createCryptdec(String id) throws GeneralSecurityException {
		// The null check is needed because ConcurrentHashMap.get throws on a null key.
		ICryptdecFactory factory = id == null ? null : factories.get(id);
		return factory == null ? null : factory.createCryptdec();
	}

	/** A cryptdec of the version used for new encryptions, null if none is set. */
	public ICryptdec createCryptdecEncrypt() throws GeneralSecurityException {
		ICryptdecFactory factory = defaultEncrypt;
		return factory == null ? null : factory.createCryptdec();
	}

	/** The version used for new encryptions, null if none is set. */
	public ICryptdecFactory getDefaultCryptdecFactoryEncrypt() {
		return defaultEncrypt;
	}

	/** Registers a version under its id, replacing one of the same id. */
	public void registerCryptdecFactory(ICryptdecFactory factory) {
		factories.put(factory.getId(), factory);
	}

	/** Sets the version used for new encryptions (and registers it). */
	public void setDefaultCryptdecFactoryEncrypt(ICryptdecFactory factory) {
		// The version is registered before it becomes the default, so a version used to encrypt
		// can always be found by id to decrypt.
		registerCryptdecFactory(factory);
		this.defaultEncrypt = factory;
	}
}
