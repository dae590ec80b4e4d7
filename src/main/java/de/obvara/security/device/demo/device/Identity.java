/*
 * Keeps a named RSA private key and its X.509 certificate in a JKS key store reached through a
 * locator, with the store password and a random id kept in preferences under identities/<name>.
 * load sets the name and calls init, which reads those preferences, builds the locator and tries
 * to read the key entry stored under the name as alias. If any step of that read throws, renew
 * makes a new secret, id and key pair with certificate, writes the store through the same locator
 * and then flushes the preferences. The name must be set before init, since the preferences node,
 * the alias and the default locator all derive from it.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.RSAKeyPairFactory;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.extension.common.X509ExtensionKeyUsage;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

public class Identity {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The name is set before init because init uses it for the preferences node, the default
	 * locator and the key store alias.
	 */
	static public Identity load(String name) throws Exception {
		Identity identity = new Identity();
		identity.setName(name);
		identity.init();
		return identity;
	}

	private KeyStore keyStore;
	private ILocator locator;
	private String name;
	private Secret secret;
	private String id;

	private KeyCertificatePair entity;

	/**
	 * Builds an entity from a fresh 1024-bit RSA key pair made by the RSAKeyPairFactory, using the
	 * JVM's user.country property as country and this identity's name. It allows digital
	 * signature, non-repudiation and data encipherment.
	 */
	protected KeyCertificatePair createEntity() throws Exception {
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setCountry(System.getProperty("user.country"));
		creator.setName(getName());
		X509ExtensionKeyUsage usage = new X509ExtensionKeyUsage();
		usage.addUsageDigitalSignature();
		usage.addUsageNonRepudiation();
		usage.addUsageDataEncipherment();
		creator.addExtension(usage);
		Calendar calendar = new GregorianCalendar();
		// Adding 5 to YEAR moves the current moment five calendar years ahead, which becomes the
		// validity end.
		calendar.add(Calendar.YEAR, 5);
		creator.setValidTo(calendar.getTime());

		IArgs args = Args.create();
		args.put("keySize", 1024);
		creator.setKeyPair((KeyPair) FactoryTools.createInstance(
				RSAKeyPairFactory.ID, args));

		return creator.createEntity();
	}

	/**
	 * Each call gives a new random UUID string, so each renew replaces the stored id.
	 */
	protected String createId() {
		return UUID.randomUUID().toString();
	}

	public KeyCertificatePair getEntity() {
		return entity;
	}

	public String getId() {
		return id;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getName() {
		return name;
	}

	protected IPreferences getPreferences() {
		return PreferencesFactory.get().getMain();
	}

	public Secret getSecret() {
		return secret;
	}

	protected void init() throws Exception {
		IPreferences node = lookupPreferences();
		// Without a stored password the store is opened with Secret.EMPTY.
		setSecret(PreferencesTools.getSecret(node, "password", Secret.EMPTY));
		setId(node.get("id"));
		String spec = node.get("locator");
		// With no locator preference the spec is a dot plus the name, so the name demo gives
		// .demo, resolved by LocatorTools with FileLocatorFactory.PROFILEDIR.
		if (StringTools.isEmpty(spec)) {
			spec = "." + getName();
		}
		setLocator(LocatorTools.createLocator(spec,
				FileLocatorFactory.PROFILEDIR, null));
		// Any exception here, such as a missing store file or a password that does not open it,
		// ends in renew, which overwrites the store at this locator with a new identity.
		try {
			setKeyStore(load());
			IX509PublicKeyCertificate certificate = CertificateTools
					.wrapJDKCert((X509Certificate) getKeyStore().getCertificate(
							getName()));
			// The key is read with the same secret that opened the store, matching how store
			// writes it.
			PrivateKey privateKey = (PrivateKey) getKeyStore().getKey(getName(),
					getSecret().getChars());
			setEntity(new KeyCertificatePair(privateKey, certificate));
			Log.info("{} loaded identity", new Object[] { this });
		} catch (Exception e) {
			renew();
		}
	}

	/**
	 * The input stream is closed in the finally block, even when opening or loading fails.
	 */
	protected KeyStore load() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = null;
		try {
			in = getLocator().getInputStream();
			keyStore.load(in, getSecret().getChars());
			return keyStore;
		} finally {
			StreamTools.close(in);
		}
	}

	protected IPreferences lookupPreferences() {
		return getPreferences().node("identities").node(getName());
	}

	/**
	 * Order matters: the secret comes first because store protects the entry with it, and the
	 * entity comes before store because store reads it. The preferences are flushed only after
	 * store has returned.
	 */
	public void renew() throws Exception {
		IPreferences node = lookupPreferences();
		setSecret(Secret.create(16));
		PreferencesTools.putSecret(node, "password", getSecret());

		setId(createId());
		node.put("id", getId());

		setEntity(createEntity());
		setKeyStore(store());
		node.flush();
		Log.info("{} created new identity", new Object[] { this });
	}

	public void setEntity(KeyCertificatePair entity) {
		this.entity = entity;
	}

	/**
	 * the unique id for this identity
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSecret(Secret secret) {
		this.secret = secret;
	}

	protected KeyStore store() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		// Loading with null makes an empty store; a KeyStore must be loaded before an entry can be
		// set.
		keyStore.load(null, null);
		X509Certificate[] certificateChain = CertificateTools
				.toJDKCerts(getEntity().getCertificateChain());
		// The entry's alias is the name and its password is the store secret, which is what init
		// looks up on the next load.
		keyStore.setKeyEntry(getName(), getEntity().getPrivateKey(),
				getSecret().getChars(), certificateChain);
		OutputStream out = null;
		try {
			out = getLocator().getOutputStream();
			keyStore.store(out, getSecret().getChars());
		} finally {
			StreamTools.close(out);
		}
		return keyStore;
	}
}
