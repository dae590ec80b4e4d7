/*
 * Stores certificates and private-key IDs for a virtual keystore, either as entries in JKS
 * keystore files or as DER-encoded .cer files, and returns virtual keystore entries whose
 * resolvers point back at what was written. Construction makes the instance the static active
 * environment and registers an adapter so that any VirtualKeyStore adapts to
 * IVirtualKeyStoreEntryFactory, answered by this instance. Keystore files are found through the
 * virtual keystore of CertificateStoreEnvironment and created empty on first access. Each change
 * then loads the whole file, edits it and rewrites it with KEYSTORE_PASSWORD. The keystore holder
 * is read lazily from content.vks and written only by save.
 */
package com.rentatix.security.certstore.storage.file;

import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.storage.IVirtualKeyStoreEnvironment;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.tools.X500NameTools;
import de.obvara.security.virtualkeystore.CERResolver;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntryFactory;
import de.obvara.security.virtualkeystore.JKSResolver;
import de.obvara.security.virtualkeystore.VirtualKeyStore;
import de.obvara.security.virtualkeystore.VirtualKeyStoreCertificateEntry;
import de.obvara.security.virtualkeystore.VirtualKeyStoreCertificateProvider;
import de.obvara.security.virtualkeystore.VirtualKeyStoreHolder;
import de.obvara.security.virtualkeystore.VirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.VirtualKeyStoreTools;
import de.obvara.tools.adapter.AdapterOutlet;
import de.obvara.tools.adapter.IAdapterFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;

import javax.annotation.PostConstruct;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Implements the access to the storage for virtual keystore entries i.e. ID files and
 * embedded certfificates.
 */
@SuppressWarnings("restriction")
public class FileBasedVirtualKeyStoreEnvironment implements IVirtualKeyStoreEnvironment
{

	/**
	 * The password to access the generated keystores
	 */
	public static final char[] KEYSTORE_PASSWORD = "CABARET".toCharArray();

	/**
	 * Directories and files below the profile directory
	 */
	// ---------------------------------------------------------------------------------------------
	private static final String LOCAL_CERTIFICATES_FILENAME = "localCertificates.keystore";
	/**
	 * The same relative name goes to resolveFile when writing and into JKSResolver for the entry,
	 * so the file written and the entry's reference agree.
	 */
	private static final String LOCAL_IDS_FILENAME = "localIds.keystore";
	/**
	 * Relative directory names used as targetDir for createUniqueLocator; the .cer files below
	 * them are named after the certificate.
	 */
	private static final String LOCAL_ATTRIBUTE_CERTIFICATES_DIRNAME = "localAttributeCertificates";
	private static final String LOCAL_CERTIFICATES_DIRNAME = "localCertificates";
	// ---------------------------------------------------------------------------------------------

	private static IVirtualKeyStoreEnvironment ACTIVE;

	/**
	 * @return the active {@link FileBasedVirtualKeyStoreEnvironment}, never <code>null</code>
	 */
	public static IVirtualKeyStoreEnvironment get()
	{
		// The first call creates the instance, which also registers the adapter factory; later
		// calls return that object until another constructor call replaces ACTIVE.
		if (ACTIVE == null) {
			// the constructor sets the static variable
			new FileBasedVirtualKeyStoreEnvironment();
		}
		return ACTIVE;
	}

	/**
	 * The base directory for the environment files
	 */
	public static final File CERTIFICATE_STORE_DIR = new File(FileEnvironment.get().getProfileDir(), "CertificateStore");

	/**
	 * The file providing the virtual keystore definition file.
	 */
	private static final File VIRTUAL_KEYSTORE_FILE = new File(CERTIFICATE_STORE_DIR, "content.vks");

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The virtual keystore based on the {@link #VIRTUAL_KEYSTORE_FILE}
	 */
	private VirtualKeyStoreHolder virtualKeystore;

	/**
	 * Each construction overwrites ACTIVE and registers one more adapter factory with the
	 * AdapterOutlet.
	 */
	public FileBasedVirtualKeyStoreEnvironment()
	{
		// remember the newly created instance as "registered singleton"
		ACTIVE = this;
		// install adapters for the keystore
		AdapterOutlet.get().registerAdapterFactory(new IAdapterFactory<VirtualKeyStore>() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> T getAdapter(VirtualKeyStore sourceObject, Class<T> adapterType)
			{
				// The VirtualKeyStore argument is not consulted: every keystore adapts to this
				// same environment, and any other adapter type yields null.
				if (adapterType == IVirtualKeyStoreEntryFactory.class) {
					return (T) FileBasedVirtualKeyStoreEnvironment.this;
				}
				return null;
			}

			public Class<VirtualKeyStore> getBaseType()
			{
				return VirtualKeyStore.class;
			}
		});
	}

	@Override
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate certificate) throws GeneralSecurityException, IOException
	{
		IVirtualKeyStoreEntry entry;
		// Public-key certificates go to a keystore or a .cer file depending on the key algorithm,
		// and attribute certificates always go to a .cer file. Any other type, and null
		// (instanceof fails), raises IllegalArgumentException.
		if (certificate instanceof IX509PublicKeyCertificate) {
			entry = storeCertificate((IX509PublicKeyCertificate) certificate);
		}
		else if (certificate instanceof IX509AttributeCertificate) {
			entry = storeCertificate((IX509AttributeCertificate) certificate);
		}
		else {
			throw new IllegalArgumentException("certificate");
		}
		return entry;
	}

	@Override
	public ICertificateProvider createCertificateProvider()
	{
		// Goes through getVirtualKeyStore so the holder is loaded on first use.
		return new VirtualKeyStoreCertificateProvider(getVirtualKeyStore());

	}

	@Override
	public IVirtualKeyStoreEntry createIDEntry(PrivateKey privateKey, Secret password, IX509PublicKeyCertificate[] certificates)
			throws GeneralSecurityException, IOException
	{
		// Read-modify-write of the whole local ID keystore. The private key is protected with the
		// caller's password, while the file itself uses KEYSTORE_PASSWORD.
		ILocator locator = getLocalIDsLocator();
		KeyStore keyStore = loadKeyStore(locator);
		// The alias is generated against the content just loaded, before the new entry is added.
		String alias = VirtualKeyStoreTools.generateKeyStoreAlias(keyStore);
		keyStore.setKeyEntry(alias, privateKey, password.getChars(), CertificateTools.toJDKCerts(certificates));

		// Failures while writing are thrown, so no entry is returned for an alias that never
		// reached disk.
		saveKeyStore(keyStore, locator);
		VirtualKeyStoreIDEntry entry = new VirtualKeyStoreIDEntry();
		// same resolver for certificate and private key
		JKSResolver resolver = new JKSResolver(LOCAL_IDS_FILENAME, alias);
		entry.setCertificateResolver(resolver);
		entry.setPrivateKeyResolver(resolver);
		return entry;
	}

	@Override
	public IVirtualKeyStoreEntry createIDEntry(String ldapURI, IX509PublicKeyCertificate[] optionalCertificates)
			throws GeneralSecurityException, IOException
	{
		// Always fails, so no ID entry backed by an LDAP URI is ever produced here.
		throw new IOException("not supported");
	}

	/**
	 * Writes an empty JKS keystore under KEYSTORE_PASSWORD so that later loadKeyStore calls on
	 * this locator can read it. Failures are only printed, so the calling getter still returns the
	 * locator.
	 */
	protected void createKeystore(ILocator locator)
	{
		OutputStream out = null;
		try {
			out = locator.getOutputStream();
			KeyStore keyStore = KeyStoreFacade.emptyJKSKeyStore();
			keyStore.store(out, KEYSTORE_PASSWORD);
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (CertificateException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			StreamTools.close(out);
		}
	}

	/**
	 * Finds a free file name below targetDir by adding a counter. For name "Server CA" and suffix
	 * "cer" it tries Server CA.cer, then Server CA(1).cer, Server CA(2).cer and so on, until
	 * exists() is false. Existence is checked on the path resolved through the virtual keystore.
	 */
	protected ILocator createUniqueLocator(String targetDir, String name, String suffix)
	{
		String finalName = FileTools.trimPath(name);
		int i = 1;
		IVirtualKeyStore vks = CertificateStoreEnvironment.get().getVirtualKeystore();
		VirtualKeyStoreBasedLocator locator = new VirtualKeyStoreBasedLocator(new File(targetDir, finalName + "." + suffix), vks);
		while (locator.exists()) {
			locator = new VirtualKeyStoreBasedLocator(new File(targetDir, finalName + "(" + i + ")." + suffix), vks);
			i++;
		}
		return locator;
	}

	/**
	 * The locator to the local certificates
	 * <p>
	 * The local certificates are stored in a JKS keystore.
	 *
	 * @return The locator to the local certifice store
	 */
	public ILocator getLocalCertificatesLocator()
	{
		// Resolved through the virtual keystore so the path matches what a JKSResolver with the
		// same name refers to. A missing file is first created as an empty keystore.
		File file = VirtualKeyStoreTools.resolveFile(CertificateStoreEnvironment.get().getVirtualKeystore(), LOCAL_CERTIFICATES_FILENAME);
		FileLocator locator = new FileLocator(file);
		if (!locator.exists()) {
			// create the file in an empty state
			createKeystore(locator);
		}
		return locator;
	}

	/**
	 * The locator to the local IDs
	 * <p>
	 * The IDs are stored in a JKS keystore and may be accessed using a pin.
	 *
	 * @return The locator to the local ID store
	 */
	public ILocator getLocalIDsLocator()
	{
		// Same scheme as the certificates locator: a missing ID keystore is created empty before
		// it is returned.
		File file = VirtualKeyStoreTools.resolveFile(CertificateStoreEnvironment.get().getVirtualKeystore(), LOCAL_IDS_FILENAME);
		FileLocator locator = new FileLocator(file);
		if (!locator.exists()) {
			// create the file in an empty state
			createKeystore(locator);
		}
		return locator;
	}

	@Override
	public VirtualKeyStoreHolder getVirtualKeyStore()
	{
		// Loaded on first request. If reading fails, loadVirtualKeystore falls back to a new
		// holder bound to the same file.
		if (virtualKeystore == null) {
			loadVirtualKeystore();
		}
		return virtualKeystore;
	}

	/**
	 * Actions done during installation of the environment.
	 */
	@PostConstruct
	public void install()
	{
		// A directory that cannot be created is only logged as a warning, not thrown.
		if (!CERTIFICATE_STORE_DIR.isDirectory()) {
			if (!CERTIFICATE_STORE_DIR.mkdirs()) {
				Log.log(Level.WARN, "Cannot create directory '" + CERTIFICATE_STORE_DIR + "'.");
			}
		}
	}

	public KeyStore loadKeyStore(ILocator locator) throws GeneralSecurityException, IOException
	{
		InputStream in = null;
		try {
			in = locator.getInputStream();
			// Always read as JKS with KEYSTORE_PASSWORD; load errors, including a wrong password,
			// reach the caller, and the stream is closed in every case.
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(in, KEYSTORE_PASSWORD);
			return keyStore;
		}
		finally {
			StreamTools.close(in);
		}
	}

	protected void loadVirtualKeystore()
	{
		try {
			// On an IOException the error is logged and a fresh holder on the same definition file
			// replaces it.
			virtualKeystore = VirtualKeyStoreHolder.createFromFile(VIRTUAL_KEYSTORE_FILE);
		}
		catch (IOException ex) {
			Log.log(Level.WARN, ex.getLocalizedMessage(), ex);
			virtualKeystore = new VirtualKeyStoreHolder(VIRTUAL_KEYSTORE_FILE);
		}
	}

	@Override
	public void save()
	{
		// Nothing is written when the holder was never loaded. Write failures are logged and not
		// propagated.
		if (virtualKeystore == null) {
			return;
		}
		try {
			virtualKeystore.save();
		}
		catch (IOException ex) {
			Log.log(Level.WARN, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * The three checked security exceptions pass through unchanged and IOException is wrapped, so
	 * callers deal with one GeneralSecurityException family. The stream is closed in all cases.
	 */
	public void saveKeyStore(KeyStore keyStore, ILocator locator) throws GeneralSecurityException
	{
		OutputStream out = null;
		try {
			out = locator.getOutputStream();
			keyStore.store(out, KEYSTORE_PASSWORD);
		}
		catch (KeyStoreException e) {
			throw e;
		}
		catch (NoSuchAlgorithmException e) {
			throw e;
		}
		catch (CertificateException e) {
			throw e;
		}
		catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		finally {
			StreamTools.close(out);
		}
	}

	/**
	 * Picks a file name from the certificate's holder reference. No reference gives "certificate".
	 * A reference without a subject uses the issuer's CN, or the whole DN, plus "/" and the serial
	 * number. Otherwise the subject's CN or DN is used.
	 */
	protected IVirtualKeyStoreEntry storeCertificate(IX509AttributeCertificate certificate) throws GeneralSecurityException, IOException
	{
		String myParentDir = LOCAL_ATTRIBUTE_CERTIFICATES_DIRNAME;
		X500Principal principal = null;
		// determine subject info from attribute certificate
		IX509CertificateReference reference = certificate.getSubject();
		String name;
		if (reference == null) {
			name = "certificate";
		}
		else if (reference.getSubjectX500Principal() == null) {
			principal = reference.getIssuerX500Principal();
			name = X500NameTools.getComponentString(principal, BCStyle.CN);
			if (name == null) {
				name = principal.toString();
			}
			// For example, an issuer with CN "Root CA" and serial 42 gives "Root CA/42", which is
			// then handed to createUniqueLocator.
			name += "/" + reference.getSerialNumber().toString();
		}
		else {
			principal = reference.getSubjectX500Principal();
			name = X500NameTools.getComponentString(principal, BCStyle.CN);
			if (name == null) {
				name = principal.toString();
			}
		}
		ILocator locator = createUniqueLocator(myParentDir, name, "cer");
		OutputStream out = null;
		try {
			out = locator.getOutputStream();
			// The encoded bytes are written unchanged; the entry refers to the file through this
			// locator rather than a keystore alias.
			out.write(certificate.getEncoded());
		}
		finally {
			StreamTools.close(out);
		}
		// no key - use just the certificate
		VirtualKeyStoreCertificateEntry entry = new VirtualKeyStoreCertificateEntry();
		entry.setCertificateResolver(new CERResolver(locator));
		return entry;
	}

	protected IVirtualKeyStoreEntry storeCertificate(IX509PublicKeyCertificate certificate) throws GeneralSecurityException, IOException
	{
		String type = certificate.getPublicKey().getAlgorithm();
		// EC and ECDSA public-key certificates become .cer files; every other key algorithm goes
		// into the local certificates keystore.
		if ("EC".equals(type) || "ECDSA".equals(type)) {
			return storeCertificatePlain(certificate);
		}
		return storeCertificateKeyStore(certificate);
	}

	protected IVirtualKeyStoreEntry storeCertificateKeyStore(IX509PublicKeyCertificate certificate) throws GeneralSecurityException,
			IOException
	{
		ILocator locator = getLocalCertificatesLocator();
		KeyStore keyStore = loadKeyStore(locator);
		String alias = VirtualKeyStoreTools.generateKeyStoreAlias(keyStore);
		// Stored as a certificate-only entry under a fresh alias; the resolver records the
		// relative keystore name together with that alias.
		keyStore.setCertificateEntry(alias, certificate.toJavaCertificate());

		saveKeyStore(keyStore, locator);
		VirtualKeyStoreCertificateEntry entry = new VirtualKeyStoreCertificateEntry();
		entry.setCertificateResolver(new JKSResolver(LOCAL_CERTIFICATES_FILENAME, alias));
		return entry;
	}

	protected IVirtualKeyStoreEntry storeCertificatePlain(IX509PublicKeyCertificate certificate) throws GeneralSecurityException,
			IOException
	{
		String myParentDir = LOCAL_CERTIFICATES_DIRNAME;
		X500Principal principal = certificate.getSubjectX500Principal();
		// The subject CN names the file, and a subject without CN falls back to the full DN
		// string.
		String name = X500NameTools.getComponentString(principal, BCStyle.CN);
		if (name == null) {
			name = principal.toString();
		}
		ILocator locator = createUniqueLocator(myParentDir, name, "cer");
		OutputStream out = null;
		try {
			out = locator.getOutputStream();
			out.write(certificate.getEncoded());
		}
		finally {
			StreamTools.close(out);
		}
		// no key - use just the certificate
		VirtualKeyStoreCertificateEntry entry = new VirtualKeyStoreCertificateEntry();
		entry.setCertificateResolver(new CERResolver(locator));
		return entry;
	}

	@Override
	public URI storeCopy(ILocator source) throws IOException
	{
		// Always returns null without reading the source.
		return null;
	}

}
