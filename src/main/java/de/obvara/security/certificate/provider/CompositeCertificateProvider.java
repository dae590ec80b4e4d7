/*
 * Combines registered certificate providers into one: a lookup chains each provider's results in
 * registration order, and containment asks each provider in turn. The list is a
 * CopyOnWriteArrayList, and lookups work on a snapshot, so providers can be added or removed while
 * a lookup runs without changing that lookup. Listener calls are guarded by this object's monitor,
 * and the dispatcher is created only when the first listener is added. Registering or removing a
 * provider fires an attribute-changed event named "certificateProviders" to those listeners.
 */
package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks its providers in the order they were registered; certificates found by several
 * providers are returned once for each.
 */
public class CompositeCertificateProvider implements ICertificateProvider, INotificationSupport {

	private final List<ICertificateProvider> certificateProviders = new CopyOnWriteArrayList<ICertificateProvider>();

	private EventDispatcher dispatcher;

	public CompositeCertificateProvider() {
		super();
	}

	@Override
	public synchronized <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		// Until a listener has been added, triggerChanged has no dispatcher and fires nothing.
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Stops at the first provider that holds the certificate; with no providers the answer is
		// false.
		for (ICertificateProvider provider : getCertificateProviders()) {
			if (provider.containsCertificate(certificate)) {
				return true;
			}
		}
		return false;
	}

	public List<ICertificateProvider> getCertificateProviders() {
		// Returns a read-only copy, so callers can neither change the registry nor see later
		// changes through it.
		return Collections.unmodifiableList(new ArrayList<ICertificateProvider>(certificateProviders));
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(final IX509CertificateFilter filter) {
		// The snapshot is taken at this call, so providers registered afterwards are not asked by
		// this iterator.
		final Iterator<ICertificateProvider> providers = getCertificateProviders().iterator();
		return new Iterator<IX509Certificate>() {

			private Iterator<IX509Certificate> current;

			@Override
			public boolean hasNext() {
				// Skips providers whose iterator is null or empty. Example: providers A with two
				// certificates, B with none and C with one yield A1, A2, C1.
				while (current == null || !current.hasNext()) {
					if (!providers.hasNext()) {
						return false;
					}
					// Each provider is queried only once the previous provider's results are used
					// up.
					current = providers.next().lookupCertificates(filter);
				}
				return true;
			}

			@Override
			public IX509Certificate next() {
				// hasNext moves current to the next provider that still has results, so
				// current.next() is safe here.
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return current.next();
			}
		};
	}

	/**
	 * Add a provider; null and providers already registered are ignored.
	 */
	public void registerCertificateProvider(ICertificateProvider provider) {
		// Refusing this provider stops a lookup from querying itself without end. Duplicates are
		// detected with equals.
		if (provider == null || provider == this || certificateProviders.contains(provider)) {
			return;
		}
		certificateProviders.add(provider);
		// Fires only when the list actually changed.
		triggerChanged();
	}

	@Override
	public synchronized <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		// Before any listener was added, there is nothing to remove.
		if (dispatcher != null) {
			dispatcher.removeNotificationListener(type, listener);
		}
	}

	protected void triggerChanged() {
		// The dispatcher is read under the lock but the event fires outside it, so listeners do
		// not run while this object's monitor is held.
		EventDispatcher d;
		synchronized (this) {
			d = dispatcher;
		}
		if (d != null) {
			d.triggerEvent(new AttributeChangedEvent(this, "certificateProviders", null, null)); //$NON-NLS-1$
		}
	}

	public void unregisterCertificateProvider(ICertificateProvider provider) {
		// Listeners are told only if the provider was actually registered.
		if (certificateProviders.remove(provider)) {
			triggerChanged();
		}
	}
}
