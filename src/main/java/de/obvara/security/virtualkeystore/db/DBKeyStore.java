/*
 * Presents the certificate database as a virtual keystore: each KeyRef row is an ID entry, and
 * each certificate that no KeyRef points to is a certificate entry. Reads run as database actions
 * and writes as transactions, both on the database given to the constructor; perform unwraps
 * functor errors into the checked exceptions of the keystore API. Entries are rebuilt from rows on
 * each query rather than cached, so size and entryIterator each read all rows. After each
 * successful write the new entry is attached to this store and listeners get an "entries" change
 * event.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.jpa.db.JPADB;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntryFactory;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The virtual keystore kept in the certificate database: every key reference is an ID entry
 * ("key_&lt;id&gt;"), every other certificate a certificate entry ("cert_&lt;id&gt;").
 */
public class DBKeyStore implements IVirtualKeyStore, IVirtualKeyStoreEntryFactory, INotificationSupport {

	private final JPADB certificateDB;

	/**
	 * Created lazily by the first listener registration; it is read and written under this
	 * object's monitor.
	 */
	private EventDispatcher dispatcher;

	public DBKeyStore(JPADB certificateDB) {
		super();
		this.certificateDB = certificateDB;
	}

	/**
	 * Store the certificate of the entry (entries of this keystore are only attached).
	 */
	@Override
	public void addEntry(IVirtualKeyStoreEntry entry) {
		// Entries already held in this database are only reparented, and no row is written.
		if (entry instanceof DBKeyStoreEntry) {
			entry.setParent(this);
			triggerChanged();
			return;
		}
		try {
			IX509Certificate certificate = entry.getCertificate();
			// An entry without a certificate is skipped, and a private key it may hold is never
			// copied.
			if (certificate != null) {
				createCertificateEntry(certificate);
			}
		} catch (IOException | GeneralSecurityException e) {
			// The method declares no checked exceptions, so failures surface as
			// IllegalArgumentException with the cause kept.
			throw new IllegalArgumentException("cannot store entry " + entry.getAlias(), e); //$NON-NLS-1$
		}
	}

	@Override
	public synchronized <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public boolean containsAlias(String alias) {
		return getEntry(alias) != null;
	}

	@Override
	public IVirtualKeyStoreEntry createCertificateEntry(final IX509Certificate certificate)
			throws GeneralSecurityException, IOException {
		DBKeyStoreCertificateEntry result = (DBKeyStoreCertificateEntry) perform(true,
				new IFunctor<DBKeyStoreCertificateEntry>() {
					@Override
					public DBKeyStoreCertificateEntry perform(IFunctorCall call) throws FunctorException {
						try {
							return new DBKeyStoreCertificateEntry(CertificateDBTools.createDBCertificate(certificate));
						} catch (ConversionException e) {
							throw new FunctorException(e);
						}
					}
				});
		// Parent and change event come after perform returns, so they happen only once the
		// transaction has succeeded.
		result.setParent(this);
		triggerChanged();
		return result;
	}

	/**
	 * An ID entry for a key the key URI names (a keystore file or a database key).
	 */
	@Override
	public IVirtualKeyStoreEntry createIDEntry(final String keyUri, final IX509PublicKeyCertificate[] certificates)
			throws GeneralSecurityException, IOException {
		// basicCreateIDEntry reads certificates[0], so an empty chain is rejected before any
		// transaction starts.
		if (certificates == null || certificates.length == 0) {
			throw new GeneralSecurityException("certificate required"); //$NON-NLS-1$
		}
		DBKeyStoreIDEntry result = (DBKeyStoreIDEntry) perform(true, new IFunctor<DBKeyStoreIDEntry>() {
			@Override
			public DBKeyStoreIDEntry perform(IFunctorCall call) throws FunctorException {
				try {
					return basicCreateIDEntry(keyUri, certificates);
				} catch (ConversionException e) {
					throw new FunctorException(e);
				}
			}
		});
		result.setParent(this);
		triggerChanged();
		return result;
	}

	/**
	 * An ID entry for a private key stored (encrypted with the password) in the database.
	 */
	@Override
	public IVirtualKeyStoreEntry createIDEntry(final PrivateKey privateKey, final Secret password,
			final IX509PublicKeyCertificate[] certificates) throws GeneralSecurityException, IOException {
		if (certificates == null || certificates.length == 0) {
			throw new GeneralSecurityException("certificate required"); //$NON-NLS-1$
		}
		// the key gets its id when its own transaction commits
		final Key key = (Key) perform(true, new IFunctor<Key>() {
			@Override
			public Key perform(IFunctorCall call) throws FunctorException {
				try {
					return CertificateDBTools.createDBKey(privateKey, password);
				} catch (GeneralSecurityException e) {
					throw new FunctorException(e);
				}
			}
		});
		// The URI built here, e.g. scheme + ":key:42", is one that DBBasicResolver.lookupEntity
		// parses back to this key row.
		DBKeyStoreIDEntry result = (DBKeyStoreIDEntry) perform(true, new IFunctor<DBKeyStoreIDEntry>() {
			@Override
			public DBKeyStoreIDEntry perform(IFunctorCall call) throws FunctorException {
				try {
					return basicCreateIDEntry(DBResolver.SCHEME + ":" + DBBasicResolver.PREFIX_KEY + key.getId(), //$NON-NLS-1$
							certificates);
				} catch (ConversionException e) {
					throw new FunctorException(e);
				}
			}
		});
		result.setParent(this);
		triggerChanged();
		return result;
	}

	/**
	 * Runs inside the caller's transaction. certificates[0] becomes the KeyRef's certificate and
	 * so belongs to the ID entry, while indexes 1 and up are stored as plain rows and show up as
	 * separate certificate entries.
	 */
	protected DBKeyStoreIDEntry basicCreateIDEntry(String keyUri, IX509PublicKeyCertificate[] certificates)
			throws ConversionException {
		// the chain's CA certificates are stored as certificate entries
		for (int i = 1; i < certificates.length; i++) {
			CertificateDBTools.createDBCertificate(certificates[i]);
		}
		KeyRef keyRef = new KeyRef();
		keyRef.setKeyUri(keyUri);
		keyRef.setCertificate(CertificateDBTools.createDBCertificate(certificates[0]));
		keyRef.save();
		return new DBKeyStoreIDEntry(keyRef);
	}

	@Override
	public Iterator<IVirtualKeyStoreEntry> entryIterator() {
		return listEntries().iterator();
	}

	public JPADB getCertificateDB() {
		return certificateDB;
	}

	@Override
	public IVirtualKeyStoreEntry getEntry(final String alias) {
		if (alias == null) {
			return null;
		}
		return certificateDB.performAction(new IFunctor<IVirtualKeyStoreEntry>() {
			@Override
			public IVirtualKeyStoreEntry perform(IFunctorCall call) {
				// Any alias without the ID prefix goes to the certificate lookup, which yields
				// null when the alias is not of the "cert_<id>" form.
				if (alias.startsWith(DBKeyStoreIDEntry.ALIAS_PREFIX)) {
					return DBKeyStoreIDEntry.lookup(DBKeyStore.this, alias);
				}
				return DBKeyStoreCertificateEntry.lookup(DBKeyStore.this, alias);
			}
		});
	}

	/**
	 * All entries: key references first, then the certificates without key.
	 */
	protected List<IVirtualKeyStoreEntry> listEntries() {
		return certificateDB.performAction(new IFunctor<List<IVirtualKeyStoreEntry>>() {
			@Override
			public List<IVirtualKeyStoreEntry> perform(IFunctorCall call) {
				List<IVirtualKeyStoreEntry> result = new ArrayList<IVirtualKeyStoreEntry>();
				// Holds the ids of certificates a KeyRef points to, so such a certificate is
				// listed once, inside its ID entry. Example: a KeyRef on certificate 5 plus
				// certificates 5 and 6 give the ID entry and "cert_6".
				Set<Integer> withKey = new HashSet<Integer>();
				for (KeyRef keyRef : KeyRef.META.all()) {
					DBKeyStoreIDEntry entry = new DBKeyStoreIDEntry(keyRef);
					entry.setParent(DBKeyStore.this);
					result.add(entry);
					if (keyRef.getCertificate() != null) {
						withKey.add(Integer.valueOf(keyRef.getCertificate().getId()));
					}
				}
				for (Certificate certificate : Certificate.META.all()) {
					if (!withKey.contains(Integer.valueOf(certificate.getId()))) {
						DBKeyStoreCertificateEntry entry = new DBKeyStoreCertificateEntry(certificate);
						entry.setParent(DBKeyStore.this);
						result.add(entry);
					}
				}
				return result;
			}
		});
	}

	protected Object perform(boolean transaction, IFunctor<?> functor) throws IOException, GeneralSecurityException {
		try {
			// true runs the functor as a transaction, false as a plain action.
			return transaction ? certificateDB.performTransactionEx(functor) : certificateDB.performActionEx(functor);
		} catch (FunctorException e) {
			Throwable cause = e.getCause();
			// Security and I/O causes are rethrown as they are; any other cause, e.g. a
			// ConversionException, is wrapped in an IOException.
			if (cause instanceof GeneralSecurityException) {
				throw (GeneralSecurityException) cause;
			}
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void removeEntry(String alias) {
		IVirtualKeyStoreEntry entry = getEntry(alias);
		// Unknown or null aliases are ignored; the removal itself is left to the entry's dispose.
		if (entry != null) {
			entry.dispose();
		}
	}

	@Override
	public synchronized <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		// Nothing to remove if no listener was ever added.
		if (dispatcher != null) {
			dispatcher.removeNotificationListener(type, listener);
		}
	}

	@Override
	public int size() {
		// Builds the full entry list just to count it.
		return listEntries().size();
	}

	/**
	 * Tell the listeners the entries changed.
	 */
	public void triggerChanged() {
		EventDispatcher d;
		// The dispatcher is read under the lock but fired outside it, so listeners don't run while
		// holding this store's monitor.
		synchronized (this) {
			d = dispatcher;
		}
		if (d != null) {
			// No old or new value is given, so listeners have to query the entries again.
			d.triggerEvent(new AttributeChangedEvent(this, "entries", null, null)); //$NON-NLS-1$
		}
	}
}
