/*
 * Wraps an X.509 principal so that it reports a given device as its own, while every other query
 * and mutation (certificate data, labels, key usage, qualification, attributes, notices,
 * listeners, application support) goes to the delegate. Only getDevice and getDelegate answer from
 * this object's own fields. Attributes and notices set through the wrapper are therefore stored on
 * the delegate, visible through the delegate itself and through any other wrapper of it.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * An {@link IX509Principal} handing every request on to a delegate, but seen as
 * belonging to another device.
 */
public class DelegatingX509Principal implements IX509Principal {

	/**
	 * Reported by getDevice in place of the delegate's own device; it is not checked against the
	 * delegate and is kept as given, null included.
	 */
	private final IDevice device;

	/**
	 * Receives every forwarded call; it is not null-checked, so a null delegate makes each
	 * forwarded call throw a NullPointerException.
	 */
	private final IX509Principal delegate;

	public DelegatingX509Principal(IDevice device, IX509Principal delegate) {
		super();
		this.device = device;
		this.delegate = delegate;
	}

	@Override
	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		delegate.clearNotices();
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	@Override
	public Map<String, String> getAttributeLabels() {
		return delegate.getAttributeLabels();
	}

	@Override
	public String getCertificateUsageLabel() {
		return delegate.getCertificateUsageLabel();
	}

	public IX509Principal getDelegate() {
		return delegate;
	}

	@Override
	public IDevice<?> getDevice() {
		// Returns the device given to the constructor rather than the delegate's device; this is
		// the only principal data not taken from the delegate.
		return device;
	}

	@Override
	public byte[] getEncodedCertificate() throws CertificateEncodingException {
		return delegate.getEncodedCertificate();
	}

	@Override
	public IX509Principal getIssuer() {
		// The issuer is returned as the delegate gives it, not wrapped, so its getDevice is not
		// redirected to this wrapper's device.
		return delegate.getIssuer();
	}

	@Override
	public String getIssuerLabel() {
		return delegate.getIssuerLabel();
	}

	@Override
	public X509Certificate getJavaCertificate() {
		return delegate.getJavaCertificate();
	}

	@Override
	public String getMonetaryLimit() {
		return delegate.getMonetaryLimit();
	}

	@Override
	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	@Override
	public String getSerialNumber() {
		return delegate.getSerialNumber();
	}

	@Override
	public String getSubjectLabel() {
		return delegate.getSubjectLabel();
	}

	@Override
	public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		// Returned as the delegate gives it, like the Java certificate and the encoded form, so
		// all certificate views stay consistent with the delegate.
		return delegate.getX509PublicKeyCertificate();
	}

	@Override
	public boolean isKeyOwner() {
		return delegate.isKeyOwner();
	}

	@Override
	public boolean isKeyUsage(String usage) {
		return delegate.isKeyUsage(usage);
	}

	@Override
	public boolean isQualified() {
		return delegate.isQualified();
	}

	@Override
	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		return delegate.removeNotice(notice);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		// Attributes live on the delegate; setting one here changes what the delegate itself
		// reports, and the previous value comes back from the delegate.
		return delegate.setAttribute(key, value);
	}

	@Override
	public boolean supportsApplication(String applicationId)
			throws SecurityApplicationException {
		// Application support is decided by the delegate alone, even though getDevice reports a
		// different device.
		return delegate.supportsApplication(applicationId);
	}

	@Override
	public String toString() {
		// String.valueOf yields "null" for a null delegate instead of throwing, and otherwise the
		// delegate's text, so the wrapper prints like the principal it wraps.
		return String.valueOf(delegate);
	}

}
