/*
 * Wraps an existing IValidationContext so that single components can be swapped without touching
 * the delegate. Each component getter returns the locally set value when it is not null, and
 * otherwise falls back to the inherited getter of DelegatingValidationContext, which was built
 * with the delegate. For example, after setOCSPService(custom), getOCSPService returns custom
 * while getCRLService still returns the delegate's service. Attributes are not shared, because the
 * proxy keeps its own map.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A proxy to customize an existing {@link IValidationContext} instance with
 * certain aspects replaced.
 *
 */
public class ValidationContextProxy extends DelegatingValidationContext implements IAttributeSupport {

	/**
	 * Each override field starts null, which means the delegate's component is used; the fields
	 * are only consulted and are never filled from the delegate.
	 */
	private ICertificatePathBuilder certificatePathBuilder;
	private ICertificatePathValidator certificatePathValidator;
	private ICertificateValidator certificateValidator;

	private ICRLService crlService;

	private IOCSPService ocspService;

	private ISignatureContainerEntryValidator signatureContainerEntryValidator;

	private ISignatureContainerValidator signatureContainerValidator;

	private ISignatureEntryValidator signatureEntryValidator;

	private ITimestampValidator timestampValidator;

	/**
	 * Per-proxy attribute store: attributes set here are invisible to the delegate, and the
	 * delegate's attributes are not read through the proxy.
	 */
	private AttributeMap attributes = new AttributeMap();

	/**
	 * The delegate is handed to the superclass, which answers every getter whose override is null.
	 */
	public ValidationContextProxy(IValidationContext delegate) {
		super(delegate);
	}

	@Override
	public Object getAttribute(Object name) {
		// Looks only in this proxy's map, never in the delegate's attributes.
		return attributes.getAttribute(name);
	}

	/**
	 * The builder for certificate paths.
	 *
	 * @return The builder for certificate paths.
	 */
	@Override
	public ICertificatePathBuilder getCertificatePathBuilder() {
		// The null check runs on every call, so an override set later takes effect at once, even
		// for code already holding this proxy.
		if (certificatePathBuilder == null) {
			return super.getCertificatePathBuilder();
		}
		return certificatePathBuilder;
	}

	/**
	 * The validator for certificate paths.
	 *
	 * @return The validator for certificate paths.
	 */
	@Override
	public ICertificatePathValidator getCertificatePathValidator() {
		if (certificatePathValidator == null) {
			return super.getCertificatePathValidator();
		}
		return certificatePathValidator;
	}

	/**
	 * The validator for certificates.
	 *
	 * @return The validator for certificates
	 */
	@Override
	public ICertificateValidator getCertificateValidator() {
		if (certificateValidator == null) {
			return super.getCertificateValidator();
		}
		return certificateValidator;
	}

	/**
	 * The service retrieving CRLs.
	 *
	 * @return The service retrieving CRLs.
	 */
	@Override
	public ICRLService getCRLService() {
		if (crlService == null) {
			return super.getCRLService();
		}
		return crlService;
	}

	/**
	 * The service retrieving OCSP responses.
	 *
	 * @return The service retrieving OCSP responses.
	 */
	@Override
	public IOCSPService getOCSPService() {
		if (ocspService == null) {
			return super.getOCSPService();
		}
		return ocspService;
	}

	/**
	 * The validator for signature container entries.
	 *
	 * @return The validator for signature container entries.
	 */
	@Override
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator() {
		if (signatureContainerEntryValidator == null) {
			return super.getSignatureContainerEntryValidator();
		}
		return signatureContainerEntryValidator;
	}

	/**
	 * The validator for containers.
	 *
	 * @return The validator for containers.
	 */
	@Override
	public ISignatureContainerValidator getSignatureContainerValidator() {
		if (signatureContainerValidator == null) {
			return super.getSignatureContainerValidator();
		}
		return signatureContainerValidator;
	}

	/**
	 * The validator for signatures.
	 *
	 * @return The validator for signatures.
	 */
	@Override
	public ISignatureEntryValidator getSignatureEntryValidator() {
		if (signatureEntryValidator == null) {
			return super.getSignatureEntryValidator();
		}
		return signatureEntryValidator;
	}

	/**
	 * The validator for timestamps.
	 *
	 * @return The validator for timestamps.
	 */
	@Override
	public ITimestampValidator getTimestampValidator() {
		// Fallback works per component: overriding the timestamp validator leaves the eight other
		// components delegated.
		if (timestampValidator == null) {
			return super.getTimestampValidator();
		}
		return timestampValidator;
	}

	@Override
	public Object removeAttribute(Object name) {
		// Removes only from the proxy's own map; the delegate's attributes are left untouched.
		return attributes.removeAttribute(name);
	}

	@Override
	public Object setAttribute(Object name, Object value) {
		// Writes only to the proxy's own map, never to the delegate.
		return attributes.setAttribute(name, value);
	}

	/**
	 * Passing null clears the override and restores delegation for this component; the same holds
	 * for every setter below.
	 */
	public void setCertificatePathBuilder(ICertificatePathBuilder certificatePathBuilder) {
		this.certificatePathBuilder = certificatePathBuilder;
	}

	public void setCertificatePathValidator(ICertificatePathValidator certificatePathValidator) {
		this.certificatePathValidator = certificatePathValidator;
	}

	public void setCertificateValidator(ICertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	public void setCRLService(ICRLService crlService) {
		this.crlService = crlService;
	}

	public void setOCSPService(IOCSPService ocspService) {
		this.ocspService = ocspService;
	}

	public void setSignatureContainerEntryValidator(ISignatureContainerEntryValidator signatureContainerEntryValidator) {
		this.signatureContainerEntryValidator = signatureContainerEntryValidator;
	}

	public void setSignatureContainerValidator(ISignatureContainerValidator signatureContainerValidator) {
		this.signatureContainerValidator = signatureContainerValidator;
	}

	public void setSignatureEntryValidator(ISignatureEntryValidator signatureEntryValidator) {
		this.signatureEntryValidator = signatureEntryValidator;
	}

	public void setTimestampValidator(ITimestampValidator timestampValidator) {
		this.timestampValidator = timestampValidator;
	}

}
