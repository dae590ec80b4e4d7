/*
 * Wraps an IX509Certificate and forwards each implemented method to it unchanged, so subclasses
 * can override single methods, as the duplicate filter does with equals and hashCode, while all
 * data comes from the wrapped certificate. Calls go through getImpl, which subclasses override to
 * return the same object under a narrower type. The proxy holds no state beyond the wrapped
 * reference fixed at construction.
 */
package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509CertificateProxy implements IX509Certificate {

	private final IX509Certificate impl;

	public X509CertificateProxy(IX509Certificate impl) {
		super();
		// The reference is not checked; a null impl surfaces as a NullPointerException on the
		// first forwarded call.
		this.impl = impl;
	}

	@Override
	public Object getAttribute(Object key) {
		// Attributes live on the wrapped certificate, so values set through one proxy are seen
		// through the original and every other proxy of it, as the trust base and trust service
		// helpers rely on.
		return getImpl().getAttribute(key);
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		return getImpl().getCertificateInfo();
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return getImpl().getCertificateProvider();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return getImpl().getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return getImpl().getEncoded();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return getImpl().getExtensionValue(oid);
	}

	/**
	 * @return the impl
	 */
	protected IX509Certificate getImpl() {
		// Subclasses call through this rather than the field, so their narrowing overrides apply
		// everywhere.
		return impl;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return getImpl().getIssuerUniqueID();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return getImpl().getIssuerX500Principal();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return getImpl().getNonCriticalExtensionOIDs();
	}

	@Override
	public Date getNotAfter() {
		return getImpl().getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return getImpl().getNotBefore();
	}

	@Override
	public BigInteger getSerialNumber() {
		return getImpl().getSerialNumber();
	}

	@Override
	public String getSigAlgName() {
		return getImpl().getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return getImpl().getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return getImpl().getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return getImpl().getSignature();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return getImpl().getSubjectX500Principal();
	}

	@Override
	public String getType() {
		return getImpl().getType();
	}

	@Override
	public int getVersion() {
		return getImpl().getVersion();
	}

	@Override
	public IX509Attribute getX509Attribute(String name) {
		return getImpl().getX509Attribute(name);
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		return getImpl().getX509Attributes();
	}

	@Override
	public IX509Extension getX509Extension(String oid) {
		return getImpl().getX509Extension(oid);
	}

	@Override
	public IX509Extension[] getX509Extensions() {
		return getImpl().getX509Extensions();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return getImpl().hasUnsupportedCriticalExtension();
	}

	@Override
	public Object removeAttribute(Object key) {
		return getImpl().removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return getImpl().setAttribute(key, value);
	}

}
