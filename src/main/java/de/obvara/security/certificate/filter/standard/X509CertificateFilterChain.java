/*
 * Pairs a mandatory primary filter with an optional fallback filter. accept requires both to
 * accept, and a missing fallback is replaced by NullSelector, so that only the primary decides.
 * Each selector property getter returns the primary's value when the primary is an
 * IX509CertificateSelector with a non-null value. Otherwise it returns the fallback's value when
 * the fallback is a selector, and otherwise null. isX509NonRepudiation is true if either side
 * reports it, while the subject-strictness and attribute-certificate flags combine the two sides
 * by rules of their own.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;

import javax.security.auth.x500.X500Principal;

/**
 * Two selectors chained. A certificate is accepted only if both accept it;
 * selector properties are taken from the selector and, if not set there, from
 * the fallback.
 * 
 */
public class X509CertificateFilterChain implements IX509CertificateSelector,
		IX509CertificateFilter {

	/**
	 * Stands in for a missing fallback and accepts every certificate, so a chain built without a
	 * fallback defers to the selector.
	 */
	private static final class NullSelector implements IX509CertificateFilter {

		@Override
		public boolean accept(IX509Certificate targetCertificate) {
			return true;
		}

		@Override
		public boolean isX509NonRepudiation() {
			return false;
		}

	}

	private final IX509CertificateFilter selector;

	/**
	 * Never null after construction, because the constructor substitutes a NullSelector, so accept
	 * and isX509NonRepudiation call it without a check.
	 */
	private IX509CertificateFilter fallbackSelector;

	public X509CertificateFilterChain(IX509CertificateFilter selector,
			IX509CertificateFilter fallbackSelector) {
		super();
		// Rejecting null here is what lets every other method call getSelector() without a null
		// check.
		if (selector == null) {
			throw new IllegalStateException("selector may not be null"); //$NON-NLS-1$
		}
		this.selector = selector;
		this.fallbackSelector = fallbackSelector;
		// NullSelector is not an IX509CertificateSelector, so with no fallback the property
		// getters return null whenever the primary supplies nothing.
		if (this.fallbackSelector == null) {
			this.fallbackSelector = new NullSelector();
		}
	}

	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		// if only one does not accept, the whole filter chain does NOT accept
		if (!getSelector().accept(targetCertificate)) {
			return false;
		}
		// The fallback is evaluated only when the primary has already accepted.
		if (!getFallbackSelector().accept(targetCertificate)) {
			return false;
		}
		return true;
	}

	@Override
	public String getAlias() {
		// Precedence used by this getter and every one below it: with primary alias "a" and
		// fallback alias "b" the result is "a"; with a null primary alias it is "b". If the
		// primary is a plain filter and not a selector, the fallback's alias is used.
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector()).getAlias() != null) {
			return ((IX509CertificateSelector) getSelector()).getAlias();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			// The fallback's value is returned as it is, even when it is null.
			return ((IX509CertificateSelector) getFallbackSelector()).getAlias();
		}
		return null;
	}

	public IX509CertificateFilter getFallbackSelector() {
		return fallbackSelector;
	}

	@Override
	public X500Principal getIssuer() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector()).getIssuer() != null) {
			return ((IX509CertificateSelector) getSelector()).getIssuer();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getIssuer();
		}
		return null;
	}

	@Override
	public String getSecurityApplication() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector()).getSecurityApplication() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getSecurityApplication();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSecurityApplication();
		}
		return null;
	}

	public IX509CertificateFilter getSelector() {
		return selector;
	}

	@Override
	public BigInteger getSerialNumber() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector())
				.getSerialNumber() != null) {
			return ((IX509CertificateSelector) getSelector()).getSerialNumber();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSerialNumber();
		}
		return null;
	}

	@Override
	public X500Principal getSubject() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector()).getSubject() != null) {
			return ((IX509CertificateSelector) getSelector()).getSubject();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubject();
		}
		return null;
	}

	@Override
	public byte[] getSubjectKeyIdentifier() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector())
				.getSubjectKeyIdentifier() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getSubjectKeyIdentifier();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubjectKeyIdentifier();
		}
		return null;
	}

	@Override
	public String getTrustedApplication() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector())
				.getTrustedApplication() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getTrustedApplication();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getTrustedApplication();
		}
		return null;
	}

	@Override
	public Boolean hasPrivateKey() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector()).hasPrivateKey() != null) {
			return ((IX509CertificateSelector) getSelector()).hasPrivateKey();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.hasPrivateKey();
		}
		return null;
	}

	@Override
	public Boolean isPrivateKeyAccessible() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector())
				.isPrivateKeyAccessible() != null) {
			return ((IX509CertificateSelector) getSelector())
					.isPrivateKeyAccessible();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.isPrivateKeyAccessible();
		}
		return null;
	}

	@Override
	public Boolean isTrusted() {
		if (getSelector() instanceof IX509CertificateSelector && ((IX509CertificateSelector) getSelector()).isTrusted() != null) {
			return ((IX509CertificateSelector) getSelector()).isTrusted();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.isTrusted();
		}
		return null;
	}

	@Override
	public boolean isX509NonRepudiation() {
		if (getSelector().isX509NonRepudiation()) {
			return true;
		}
		if (getFallbackSelector().isX509NonRepudiation()) {
			return true;
		}
		return false;
	}

	@Override
	public X509CertSelector toJavaSelector() {
		// A chain produces no java.security.cert.X509CertSelector equivalent, so callers receive
		// null here.
		return null;
	}

	@Override
	public boolean isSubjectMatchStrict() {
		// Starts from true and ANDs in only those sides that are selectors with a non-null
		// subject. With no subject on either side the result stays true. With a primary subject
		// set and non-strict, and a null fallback subject, the result is false.
		boolean result = true;
		if (getSelector() instanceof IX509CertificateSelector) {
			IX509CertificateSelector selectorSelector = (IX509CertificateSelector) getSelector();
			if (null != selectorSelector.getSubject()) {
				result = result && selectorSelector.isSubjectMatchStrict();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			IX509CertificateSelector selecotfallbackSelector = (IX509CertificateSelector) getFallbackSelector();
			if (null != selecotfallbackSelector.getSubject()) {
				result = result && selecotfallbackSelector.isSubjectMatchStrict();
			}
		}
		return result;

	}

	@Override
	public boolean isAcceptAttributeCertificates() {
		// A primary selector that accepts attribute certificates decides true at once. Otherwise
		// the fallback selector's flag is used, or true when the fallback is not a selector. For
		// example, a primary reporting false with a NullSelector fallback yields true, while a
		// primary and a fallback selector both reporting false yield false.
		if (getSelector() instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) getSelector();
			if (selector.isAcceptAttributeCertificates()) {
				return true;
			}
		}
		boolean result = true; 
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) getFallbackSelector();
			result = selector.isAcceptAttributeCertificates();
		}
		return result;
	}

}
