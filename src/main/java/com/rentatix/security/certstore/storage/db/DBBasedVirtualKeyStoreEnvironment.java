/*
 * Provides a key store environment backed by the certificate database. Entries are created through
 * one DBKeyStore, built lazily from the configured JPADB. Attribute changes on that store refresh
 * the certificate provider created most recently. The constructor registers an adapter factory, so
 * a DBKeyStore adapted to IVirtualKeyStoreEntryFactory resolves to this environment. The store is
 * built once from whatever getCertificateDB returns at its first use, so setCertificateDB has to
 * come before that; later changes do not reach the existing store. storeCopy copies a located
 * resource into a database file under /keystores inside a transaction and returns a db:file URI
 * for it.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.storage.IVirtualKeyStoreEnvironment;

import de.obvara.jpa.db.JPADB;
import de.obvara.model.common.file.DBFileSystem;
import de.obvara.model.common.file.IDBFile;
import de.obvara.model.common.file.IDBFolder;
import de.obvara.model.common.file.IDBNode;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntryFactory;
import de.obvara.security.virtualkeystore.db.DBKeyStore;
import de.obvara.tools.adapter.AdapterOutlet;
import de.obvara.tools.adapter.IAdapterFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

public class DBBasedVirtualKeyStoreEnvironment implements
		IVirtualKeyStoreEnvironment {

	private JPADB certificateDB;

	/**
	 * Created on the first getVirtualKeyStore call and then reused for the lifetime of this
	 * environment.
	 */
	private DBKeyStore virtualKeystore;

	/**
	 * Holds only the last provider returned by createCertificateProvider; only that provider is
	 * refreshed when the key store changes.
	 */
	private DataBaseCertificateProvider certificateProvider;

	public DBBasedVirtualKeyStoreEnvironment() {
		super();
		// IF THERE IS A REFERENCE TO A KEYSTORE, GET HIS VIRTUAL KEYSTORE ENTRY
		// FACTORY
		AdapterOutlet.get().registerAdapterFactory(
				new IAdapterFactory<DBKeyStore>() {
					@SuppressWarnings({ "unchecked" })
					@Override
					public <T> T getAdapter(DBKeyStore adaptable, Class<T> type) {
						// Compares the class by identity and ignores which DBKeyStore is passed,
						// so every store adapts to this same environment.
						if (type == IVirtualKeyStoreEntryFactory.class) {
							return (T) DBBasedVirtualKeyStoreEnvironment.this;
						}
						// Returns null for every other requested type.
						return null;
					}

					public Class<DBKeyStore> getBaseType() {
						return DBKeyStore.class;
					}
				});
	}

	@Override
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate cert)
			throws GeneralSecurityException, IOException {
		// Goes through getVirtualKeyStore, so the first entry created also builds the store and
		// attaches the change listener.
		return getVirtualKeyStore().createCertificateEntry(cert);
	}

	public ICertificateProvider createCertificateProvider() {
		// Replaces the previous reference, so a provider created earlier no longer receives
		// refresh calls.
		certificateProvider = new DataBaseCertificateProvider();
		return certificateProvider;
	}

	public IVirtualKeyStoreEntry createIDEntry(PrivateKey privateKey,
			Secret password, IX509PublicKeyCertificate[] cs)
			throws GeneralSecurityException, IOException {
		return getVirtualKeyStore().createIDEntry(privateKey, password, cs);
	}

	@Override
	public IVirtualKeyStoreEntry createIDEntry(String alias,
			IX509PublicKeyCertificate[] cs) throws GeneralSecurityException,
			IOException {
		return getVirtualKeyStore().createIDEntry(alias, cs);
	}

	/**
	 * @return the certificateDB
	 */
	public JPADB getCertificateDB() {
		return certificateDB;
	}

	@Override
	public DBKeyStore getVirtualKeyStore() {
		if (virtualKeystore == null) {
			virtualKeystore = new DBKeyStore(getCertificateDB());
			// The listener is attached in the same branch that creates the store, so it is
			// registered once per store.
			virtualKeystore.addNotificationListener(AttributeChangedEvent.ID,
					listenKeyStore);
		}
		return virtualKeystore;
	}

	/**
	 * Forwards each AttributeChangedEvent from the key store to keyStoreChanged.
	 */
	final private INotificationListener<AttributeChangedEvent> listenKeyStore = new INotificationListener<AttributeChangedEvent>() {

		@Override
		public void handleEvent(AttributeChangedEvent event) {
			keyStoreChanged();
		}
	};

	/**
	 * Trigger the provider of application modifications of keystore
	 */
	protected void keyStoreChanged() {
		// Does nothing until createCertificateProvider has been called.
		if (certificateProvider != null)
			certificateProvider.refresh();
	}

	public void save() {
		// We don't have to save
	}

	/**
	 * @param certificateDB
	 *            the certificateDB to set
	 */
	public void setCertificateDB(JPADB certificateDB) {
		this.certificateDB = certificateDB;
	}

	@SuppressWarnings("deprecation")
	public URI storeCopy(final ILocator locator) throws IOException {
		try {
			// Runs the whole copy in one database transaction, so creating the folder and the file
			// commits or fails together.
			return getCertificateDB().performTransactionEx(
					new IFunctor<URI>() {
						@Override
						public URI perform(IFunctorCall call)
								throws FunctorException {
							try {
								// Reads all source bytes before any folder or file is created, so
								// a read failure leaves the database untouched.
								byte[] bytes = LocatorTools.getBytes(locator);
								IDBFolder folder = (IDBFolder) DBFileSystem
										.get().selectByPath("/keystores");
								// The /keystores folder is created on first use.
								if (folder == null) {
									folder = DBFileSystem.get().createFolder(
											"/keystores");
								}
								String name = locator.getTypedName();
								IDBNode node = folder.getNode(name);
								int i = 0;
								// On a name clash, numbered names are tried until one is free. For
								// example, local name "ks" and type "p12" give "ks.0.p12", then
								// "ks.1.p12".
								while (node != null) {
									name = locator.getLocalName() + "."
											+ (i++) + "." + locator.getType();
									node = folder.getNode(name);
								}
								IDBFile file = folder.createFile(name);
								file.setContent(bytes);
								String path = file.getPath();
								// Strips the file system root prefix so that the URI path starts
								// below the root.
								String serverName = "/de.obvara.filesystem.root";
								if (path.startsWith(serverName)) {
									path = path.substring(serverName.length());
								}
								try {
									return new URI("db:file", null, path, null);
								} catch (URISyntaxException e) {
									// This IOException is caught by the outer catch in the same
									// method and wrapped again below.
									throw new IOException(e);
								}
							} catch (IOException e) {
								// perform may throw only FunctorException, so I/O failures are
								// wrapped to leave the transaction.
								throw new FunctorExecutionException(e);
							}
						}
					});
		} catch (FunctorException e) {
			// Unwraps the first IOException in the cause chain so that callers see the original
			// I/O error; any other failure is wrapped in a new IOException.
			IOException inner = ExceptionTools.getFromChain(e,
					IOException.class);
			if (inner != null) {
				throw inner;
			} else {
				throw new IOException(e);
			}
		}
	}
}
