package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterChain;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.Iterator;

/**
 * A special {@link ICertificateProvider} allowing to work with a preselected
 * subset of a larger certificate store.
 * 
 */
public class PreselectCertificateProvider implements ICertificateProvider,
		INotificationSupport {

	private final IX509CertificateFilter selector;

	private ICertificateProvider baseProvider;

	/**
	 * Create a {@link ICertificateProvider} using a {@link CertificateProvider}
	 * that is detected automatically.
	 * 
	 * @param selector
	 */
	public PreselectCertificateProvider(IX509CertificateFilter selector) {
		super();
		// With no base provider given, the default is looked up on first use, so it can still be
		// configured after construction.
		this.selector = selector;
	}

	/**
	 * Create a {@link ICertificateProvider} using the provided
	 * {@link ICertificateProvider} as base.
	 * 
	 * @param selector
	 * @param baseProvider
	 */
	public PreselectCertificateProvider(IX509CertificateFilter selector,
			ICertificateProvider baseProvider) {
		this.selector = selector;
		this.baseProvider = baseProvider;
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? super T> type, INotificationListener<T> listener) {
		// Listeners are passed through only if the base provider supports notification; otherwise
		// the call has no effect.
		if (getBaseProvider() instanceof INotificationSupport) {
			((INotificationSupport) getBaseProvider()).addNotificationListener(
					type, listener);
		}
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Membership respects the preselection, so a certificate held by the base but excluded by
		// the selector is reported as absent.
		return lookupCertificates(
				new X509CertificateSelectorIdentity(certificate)).hasNext();
	}

	/**
	 * Get the base provider used to return all certificates from.
	 * 
	 * @return An instance of {@link ICertificateProvider}.
	 */
	public ICertificateProvider getBaseProvider() {
		if (baseProvider == null) {
			// Resolved once and then kept, so later changes to the default provider do not affect
			// this instance.
			baseProvider = CertificateProvider.get();
		}
		return baseProvider;
	}

	/**
	 * Get the preselection filter to apply to provided certificates.
	 * 
	 * @return An instance of {@link IX509CertificateFilter}.
	 */
	protected IX509CertificateFilter getSelector() {
		return selector;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter defaultFilter) {
		// Every lookup chains the preselection with the caller's filter, so results can never go
		// beyond the preselected subset.
		return getBaseProvider().lookupCertificates(
				new X509CertificateFilterChain(getSelector(), defaultFilter));
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? super T> type, INotificationListener<T> listener) {
		// Mirrors the add call, so it only reaches base providers that support notification.
		if (getBaseProvider() instanceof INotificationSupport) {
			((INotificationSupport) getBaseProvider())
					.removeNotificationListener(type, listener);
		}
	}

}
