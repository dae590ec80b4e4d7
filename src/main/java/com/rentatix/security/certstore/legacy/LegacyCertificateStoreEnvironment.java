/*
 * Keeps one shared, file-based certificate store under the profile directory, made of an XML group
 * library and a virtual keystore file. The library and the keystore are each read on first access.
 * While the library is parsed, keystore references are resolved through a value holder that calls
 * getVirtualKeystore, so the keystore file can be read in the middle of parsing. Library reads and
 * writes share LIBRARY_RW_LOCK and refresh the file locator afterwards. save writes the keystore
 * before the library, and the certificate provider is built once over the keystore.
 */
package com.rentatix.security.certstore.legacy;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.certstore.storage.file.CertificateGroupLibraryParser;
import com.rentatix.security.certstore.storage.file.CertificateGroupLibrarySerializer;
import com.rentatix.security.certstore.storage.file.CertificateGroupNode;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.trustrepository.LazyCertificateProvider;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.VirtualKeyStoreCertificateProvider;
import de.obvara.security.virtualkeystore.VirtualKeyStoreHolder;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.serialize.xml.XMLSerializationContext;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LegacyCertificateStoreEnvironment {

	public final static File CERTIFICATE_STORE_DIR = new File(FileEnvironment.get().getProfileDir(),
			"CertificateStore");

	private final static File LIBRARY_FILE = new File(CERTIFICATE_STORE_DIR, "library.xml");

	private final static ILogger Log = PACKAGE.Log;

	private final static File VIRTUAL_KEYSTORE_FILE = new File(CERTIFICATE_STORE_DIR, "content.vks");

	/**
	 * Declared after the file constants because static fields initialize in order, and this
	 * instance's libraryLocator initializer reads LIBRARY_FILE; placed above it, the constructor
	 * would see null.
	 */
	private final static LegacyCertificateStoreEnvironment ACTIVE = new LegacyCertificateStoreEnvironment();

	public static LegacyCertificateStoreEnvironment get() {
		return ACTIVE;
	}

	private File baseDir;

	private CertificateGroupNode groupLibrary;

	private ICertificateProvider certificates;

	private boolean keystoresCreated = false;

	private VirtualKeyStoreHolder virtualKeystore;

	private FileLocator libraryLocator = new FileLocator(LIBRARY_FILE);

	private final Object LIBRARY_RW_LOCK = new Object();

	/**
	 * Creates the certificate provider once; later calls do nothing.
	 */
	protected void createKeyStores() {
		this.createKeyStores(false);
	}

	/**
	 * The flag is checked and set under the monitor, so only the first call builds the provider,
	 * and only that call's lazyLoading value counts. When lazy, the provider is wrapped and fed
	 * the validation environment's executor.
	 */
	protected synchronized void createKeyStores(boolean lazyLoading) {
		if (keystoresCreated) {
			return;
		}
		keystoresCreated = true;
		certificates = new VirtualKeyStoreCertificateProvider(getVirtualKeystore());
		if (lazyLoading) {
			LazyCertificateProvider p = new LazyCertificateProvider(certificates);
			p.initializeWith(ValidationEnvironment.get().getExecutorService());
			certificates = p;
		}
	}

	public File getBaseDir() {
		return baseDir;
	}

	/**
	 * Goes through the non-lazy overload, so the provider is wrapped lazily only if an earlier
	 * createKeyStores(true) call ran first.
	 */
	ICertificateProvider getCertificates() {
		createKeyStores();
		return certificates;
	}

	/**
	 * A missing file or a failed read leaves groupLibrary null, so each later call tries to load
	 * again. A read error is logged, not thrown.
	 */
	public synchronized CertificateGroupNode getGroupLibrary() {
		if (groupLibrary == null) {
			try {
				groupLibrary = loadLibrary();
			} catch (IOException e) {
				Log.warn(e.getLocalizedMessage(), e);
			}
		}
		return groupLibrary;
	}

	/**
	 * Not synchronized. It returns null while content.vks is not a regular file, and checks the
	 * file again on each such call.
	 */
	public IVirtualKeyStore getVirtualKeystore() {
		if (virtualKeystore == null) {
			loadVirtualKeystore();
		}
		return virtualKeystore;
	}

	/**
	 * Returns null when library.xml does not exist, but still refreshes the locator. If parsing
	 * throws, the finally block closes the stream and the exception propagates past updateLocator.
	 */
	protected CertificateGroupNode loadLibrary() throws IOException {
		CertificateGroupNode group = null;
		synchronized (LIBRARY_RW_LOCK) {
			if (LIBRARY_FILE.exists()) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(LIBRARY_FILE);
					CertificateGroupLibraryParser parser = new CertificateGroupLibraryParser();
					// The holder is read-only: the parser may fetch the keystore but set throws
					// UnsupportedOperationException.
					parser.setVirtualKeyStoreHolder(new IValueHolder<IVirtualKeyStore>() {

						@Override
						public IVirtualKeyStore get() {
							return getVirtualKeystore();
						}

						@Override
						public IVirtualKeyStore set(IVirtualKeyStore value) {
							throw new UnsupportedOperationException();
						}

					});
					group = (CertificateGroupNode) parser.parse(in);
					group.setName("legacy");
				} finally {
					StreamTools.close(in);
				}
			}
			updateLocator();
		}
		return group;
	}

	/**
	 * On a read error the failure is logged and a holder bound to the same file replaces it, so a
	 * later save still targets content.vks.
	 */
	protected void loadVirtualKeystore() {
		if (!VIRTUAL_KEYSTORE_FILE.isFile()) {
			return;
		}
		try {
			virtualKeystore = VirtualKeyStoreHolder.createFromFile(VIRTUAL_KEYSTORE_FILE);
		} catch (IOException e) {
			Log.warn(e.getLocalizedMessage(), e);
			virtualKeystore = new VirtualKeyStoreHolder(VIRTUAL_KEYSTORE_FILE);
		}

	}

	/**
	 * The keystore is written first, then the library.
	 */
	public void save() {
		saveVirtualKeystore();
		saveLibrary();
	}

	/**
	 * Skipped when the library was never loaded. Any exception is logged, not thrown, and the
	 * locator is refreshed even after a failed write.
	 */
	protected void saveLibrary() {
		if (groupLibrary == null) {
			return;
		}
		synchronized (LIBRARY_RW_LOCK) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(LIBRARY_FILE);
				XMLSerializationContext context = new XMLSerializationContext(out, false);
				new CertificateGroupLibrarySerializer(context).serialize(groupLibrary);
			} catch (Exception e) {
				Log.warn(e.getLocalizedMessage(), e);
			} finally {
				StreamTools.close(out);
			}
			updateLocator();
		}
	}

	protected void saveVirtualKeystore() {
		if (virtualKeystore == null) {
			return;
		}
		try {
			virtualKeystore.save();
		} catch (IOException e) {
			Log.warn(e.getLocalizedMessage(), e);
		}
	}

	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}

	protected void setGroupLibrary(CertificateGroupNode groupLibrary) {
		this.groupLibrary = groupLibrary;
	}

	/**
	 * Builds a fresh locator that syncs synchronously, and swaps it in only after the sync.
	 */
	protected void updateLocator() {
		FileLocator storageLocator = new FileLocator(LIBRARY_FILE);
		storageLocator.setSynchSynchronous(true);
		storageLocator.synch();
		this.libraryLocator = storageLocator;
	}

}
