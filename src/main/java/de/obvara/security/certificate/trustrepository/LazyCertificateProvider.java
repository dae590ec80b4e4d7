package de.obvara.security.certificate.trustrepository;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * Wraps a provider whose first access is expensive (a store that loads or imports its
 * certificates): {@link #initializeWith(Executor)} makes that first access in the background.
 * When waiting is asked for, lookups wait until it is done.
 */
public class LazyCertificateProvider implements ICertificateProvider, INotificationSupport {

	private final ICertificateProvider delegate;

	private final CountDownLatch initialized = new CountDownLatch(1);

	private volatile boolean started = false;

	private final boolean waitForInitialization;

	public LazyCertificateProvider(ICertificateProvider delegate) {
		this(delegate, true);
	}

	/**
	 * @param waitForInitialization
	 *            true if lookups wait for the background initialization to finish
	 */
	public LazyCertificateProvider(ICertificateProvider delegate, boolean waitForInitialization) {
		super();
		this.delegate = delegate;
		this.waitForInitialization = waitForInitialization;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type, INotificationListener<T> listener) {
		// Listeners are forwarded only if the delegate supports notifications; otherwise they are
		// dropped without notice.
		if (delegate instanceof INotificationSupport) {
			((INotificationSupport) delegate).addNotificationListener(type, listener);
		}
	}

	protected void awaitInitialization() {
		// Before initializeWith is called there is nothing to wait for, so lookups go straight to
		// the delegate.
		if (!waitForInitialization || !started) {
			return;
		}
		try {
			initialized.await();
		} catch (InterruptedException e) {
			// On interrupt the flag is restored and the lookup goes on without waiting, possibly
			// before initialization is done.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		awaitInitialization();
		return delegate.containsCertificate(certificate);
	}

	public ICertificateProvider getDelegate() {
		return delegate;
	}

	/**
	 * The first access to the provider: all its certificates are looked up once.
	 */
	protected void initialize() {
		try {
			Iterator<IX509Certificate> it = delegate.lookupCertificates(AllCertificateFilter.UNIQUE);
			// The iterator is drained only so that the delegate loads; the certificates themselves
			// are dropped.
			while (it != null && it.hasNext()) {
				it.next();
			}
		} finally {
			// Counted down in finally, so waiting lookups are released even when the delegate
			// throws.
			initialized.countDown();
		}
	}

	/**
	 * Start the initialization on the executor (on the calling thread without one).
	 */
	public void initializeWith(Executor executor) {
		// Only the first call starts initialization; the flag is set under the lock so two callers
		// cannot both start it.
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		// Without an executor this call blocks until initialization has ended.
		if (executor == null) {
			initialize();
		} else {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					initialize();
				}
			});
		}
	}

	public boolean isInitialized() {
		// True only once initialize has finished, whether or not it succeeded.
		return initialized.getCount() == 0;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		awaitInitialization();
		return delegate.lookupCertificates(filter);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		if (delegate instanceof INotificationSupport) {
			((INotificationSupport) delegate).removeNotificationListener(type, listener);
		}
	}
}
