package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.Iterator;

/**
 * Base of the certificate providers: listeners notified when the certificates change,
 * attributes (such as the trust base), and {@link #containsCertificate(IX509Certificate)} by
 * an identity lookup.
 */
public abstract class CommonCertificateProvider implements ICertificateProvider, INotificationSupport,
		IAttributeSupport {

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Created on the first listener registration; guarded by this.
	 */
	private EventDispatcher dispatcher;

	protected CommonCertificateProvider() {
		super();
	}

	@Override
	public synchronized <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		// Created lazily, so providers that nobody listens to hold no dispatcher.
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (certificate == null) {
			return false;
		}
		Iterator<IX509Certificate> it = lookupCertificates(new X509CertificateSelectorIdentity(certificate));
		// A null iterator from lookupCertificates counts as not contained.
		return it != null && it.hasNext();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * No description; providers that support presentation may give one.
	 */
	public String getDescription() {
		return null;
	}

	/**
	 * No icon; providers that support presentation may give one.
	 */
	public String getIconName() {
		return null;
	}

	/**
	 * No tip; providers that support presentation may give one.
	 */
	public String getTip() {
		return null;
	}

	@Override
	public abstract Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter);

	@Override
	public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		// Removing before any listener was added does nothing.
		if (dispatcher != null) {
			dispatcher.removeNotificationListener(type, listener);
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	/**
	 * Tell the listeners that the certificates changed.
	 */
	protected void triggerChanged() {
		EventDispatcher d;
		// Reads the dispatcher under the lock but fires outside it, so listeners run without
		// holding this provider's monitor.
		synchronized (this) {
			d = dispatcher;
		}
		if (d != null) {
			// Old and new values are null; listeners have to query the certificates again.
			d.triggerEvent(new AttributeChangedEvent(this, "certificates", null, null)); //$NON-NLS-1$
		}
	}
}
