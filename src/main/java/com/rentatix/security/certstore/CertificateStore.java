package com.rentatix.security.certstore;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's certificate store: the library of certificates and keys the user manages.
 * The active store is installed by {@link CertificateStoreEnvironment} (on first access to
 * {@link #get()}).
 * <p>
 * A session of editing is framed by {@link #open()} and {@link #close()}; listeners are told
 * before the session starts (and may veto it) and after it ended.
 */
public abstract class CertificateStore {

	/**
	 * The event announcing that the store is opened or was closed.
	 */
	public static class CertificateStoreEvent extends Event {

		private static final long serialVersionUID = 1L;

		public static final EventType TYPE = new EventType(CertificateStoreEvent.class.getName());

		public CertificateStoreEvent(CertificateStore source) {
			super(source);
		}

		@Override
		public EventType getEventType() {
			return TYPE;
		}
	}

	private static CertificateStore ACTIVE;

	/**
	 * The active store; installs the certificate store environment on first use.
	 */
	public static synchronized CertificateStore get() {
		// ACTIVE is returned as it stands after install(), so this is null if installing the
		// environment did not call set().
		if (ACTIVE == null) {
			CertificateStoreEnvironment.get().install();
		}
		return ACTIVE;
	}

	public static synchronized void set(CertificateStore store) {
		// ACTIVE is switched before the old store's uninstall() and the new store's install() run,
		// so both already see the new store. Setting the same store again only reassigns it.
		CertificateStore old = ACTIVE;
		ACTIVE = store;
		if (old != null && old != store) {
			old.uninstall();
		}
		if (store != null && old != store) {
			store.install();
		}
	}

	/**
	 * This is a copy-on-write list, so a listener may add or remove listeners while being
	 * notified; the running loop keeps its snapshot.
	 */
	private final List<ICertificateStoreListener> listeners = new CopyOnWriteArrayList<ICertificateStoreListener>();

	/**
	 * This counts the nesting depth of open(); 0 means closed.
	 */
	private int openCount;

	public void addListener(ICertificateStoreListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	protected void basicClosed() {
		// nothing to release by default
	}

	protected void basicOpen() {
		// nothing to acquire by default
	}

	/**
	 * End an editing session started by a successful {@link #open()}.
	 */
	public synchronized void close() {
		// A close() without a matching open() is ignored, so the count never goes below 0.
		if (openCount <= 0) {
			return;
		}
		openCount--;
		// Only the last close() saves and notifies: two opens need two closes.
		if (openCount > 0) {
			return;
		}
		try {
			save();
			basicClosed();
		} finally {
			CertificateStoreEvent event = new CertificateStoreEvent(this);
			for (ICertificateStoreListener listener : listeners) {
				listener.dialogClosed(event);
			}
		}
	}

	/**
	 * The root of the certificate library.
	 */
	public abstract IMutableCertificateContainerNode getCertificateLibrary();

	/**
	 * The certificates of the store as provider.
	 */
	public abstract ICertificateProvider getCertificateProvider();

	protected void install() {
		// nop
	}

	public synchronized boolean isOpen() {
		return openCount > 0;
	}

	/**
	 * Start an editing session.
	 * 
	 * @return <code>false</code> if a listener vetoed the session
	 */
	public synchronized boolean open() {
		// A nested open() does not ask the listeners again.
		if (openCount > 0) {
			openCount++;
			return true;
		}
		CertificateStoreEvent event = new CertificateStoreEvent(this);
		for (ICertificateStoreListener listener : listeners) {
			listener.dialogWillOpen(event);
			// The first veto ends the loop. Later listeners are not asked, basicOpen() does not
			// run, and no dialogClosed follows.
			if (event.isVetoed()) {
				return false;
			}
		}
		// basicOpen() runs before the count goes up, so if it throws, the store stays closed.
		basicOpen();
		openCount++;
		return true;
	}

	public void removeListener(ICertificateStoreListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Write pending changes to the storage.
	 */
	public abstract void save();

	protected void uninstall() {
		// nop
	}
}
